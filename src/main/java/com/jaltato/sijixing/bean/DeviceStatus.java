package com.jaltato.sijixing.bean;

/**
 * One device's status in a device status query (HttpGetDeviceStatus, ICarConditionCallback). No
 * caller reads a member of it.
 */
public class DeviceStatus {
}
