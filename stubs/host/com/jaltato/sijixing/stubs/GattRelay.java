// Stand-in part of the car's Bluetooth box (see CarBox): the radio between the box and the phone's GATT client.
package com.jaltato.sijixing.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

/**
 * Sits between Robolectric's ShadowBluetoothGatt and the app's BluetoothGattCallback: lets the box
 * see each write, and posts every callback to the main looper so the app gets them later, as from
 * a radio (the shadow otherwise calls back inside the app's own call).
 */
class GattRelay extends BluetoothGattCallback {
    interface Tap {
        void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);
    }

    final BluetoothGattCallback app;
    private final Tap tap;
    private final Handler main = new Handler(Looper.getMainLooper());

    GattRelay(BluetoothGattCallback app, Tap tap) {
        this.app = app;
        this.tap = tap;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone(); // before the app reuses it
        main.post(() -> {
            app.onCharacteristicWrite(gatt, characteristic, status);
            tap.onWrite(characteristic, value);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        main.post(() -> app.onConnectionStateChange(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        main.post(() -> app.onServicesDiscovered(gatt, status));
    }
}
