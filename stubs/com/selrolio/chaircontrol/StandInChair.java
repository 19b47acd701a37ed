/*
 * Stand-in for the recliner, a Bluetooth LE device that can't be had here; not the chair's
 * firmware. It plays the chair on Robolectric's Bluetooth shadows for the tests and the start
 * command: it answers the app's LE scan under a name, serves POWER_RECLINE_SERVICE with the
 * characteristics of the options it is made with and HEAT_SERVICE with HEAT_CHAR, connects,
 * notifies status codes when told to, and shows what the app wrote.
 */
package com.selrolio.chaircontrol;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import com.selrolio.chaircontrol.data.ReclinerGattAttributes;
import java.util.HashMap;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInChair {
    /** By option index: 0 recline, 1 lumbar, 2 head rest, 3 home, 4 single, 5 double memory. */
    public static final String[] OPTION_CHARS = {"POWER_RECLINE_CHAR", "LUMBAR_CHAR",
            "HEAD_REST_CHAR", "RECLINE_HOME_CHAR", "RECLINE_SINGLE_MEMORY_CHAR",
            "RECLINE_MULTIPLE_MEMORY_CHAR"};

    private final HashMap<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothGatt gatt;

    /** A chair advertising under name, with the options whose flags are true. */
    public StandInChair(String name, boolean... options) {
        BluetoothGattService recline = service(BuildConfig.POWER_RECLINE_SERVICE);
        for (int i = 0; i < options.length; i++) {
            if (options[i]) {
                recline.addCharacteristic(characteristic(OPTION_CHARS[i]));
            }
        }
        BluetoothGattService heat = service(BuildConfig.HEAT_SERVICE);
        heat.addCharacteristic(characteristic("HEAT_CHAR"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            shadow.addDiscoverableService(recline);
            shadow.addDiscoverableService(heat);
            characteristics.values().forEach(shadow::allowCharacteristicNotification);
            // The chair answers the connection request a moment later, not inside connectGatt.
            new Handler(getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private BluetoothGattCharacteristic characteristic(String name) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(ReclinerGattAttributes.lookupByName(name)),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristics.put(name, characteristic);
        return characteristic;
    }

    /** The connection the app opened, or null before it connects. */
    public BluetoothGatt gatt() {
        return gatt;
    }

    /** Notifies code as the first byte of the named characteristic, as the chair does. */
    public void notify(String name, int code) {
        BluetoothGattCharacteristic characteristic = characteristics.get(name);
        byte[] value = {(byte) code};
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }

    /** The value the named characteristic holds now: the last one written or notified. */
    public byte[] value(String name) {
        return characteristics.get(name).getValue();
    }

    /** The bytes the app wrote last, or null if it wrote none. */
    public byte[] written() {
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }
}
