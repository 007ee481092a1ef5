/*
 * Callback receiving a raw byte array through ble_rcv_BEA2.
 */
package com.jaltato.sijixing.interfaces;

public interface IBleDateCallback {
    void ble_rcv_BEA2(byte[] data);
}
