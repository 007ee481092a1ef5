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
        void onWrite(BluetoothGattCharacteristic c, byte[] value);
    }

    final BluetoothGattCallback app;
    private final Tap tap;
    private final Handler main = new Handler(Looper.getMainLooper());

    GattRelay(BluetoothGattCallback app, Tap tap) {
        this.app = app;
        this.tap = tap;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
        byte[] v = c.getValue() == null ? null : c.getValue().clone(); // before the app reuses it
        main.post(() -> {
            app.onCharacteristicWrite(g, c, st);
            tap.onWrite(c, v);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) {
        main.post(() -> app.onDescriptorWrite(g, d, st));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int st, int ns) {
        main.post(() -> app.onConnectionStateChange(g, st, ns));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int st) {
        main.post(() -> app.onServicesDiscovered(g, st));
    }
}
