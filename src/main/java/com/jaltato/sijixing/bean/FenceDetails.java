package com.jaltato.sijixing.bean;

/**
 * The details of one electronic fence (HttpgetFenceDetailsListener). No caller reads a member of
 * it.
 */
public class FenceDetails {
}
