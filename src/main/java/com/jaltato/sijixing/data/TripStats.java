package com.jaltato.sijixing.data;

/**
 * PhoneApplication.tripStats. PhoneApplication creates it at start; nothing reads a member of it
 * yet.
 */
public class TripStats {
    public TripStats() {
    }
}
