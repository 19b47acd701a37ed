/*
 * Connects the app's two fragments to the chair over Bluetooth LE. onCreate adds the fragments,
 * and once the scan and connect permissions are granted it scans for a device whose name equals
 * BuildConfig.DEVICE_NAME, stops at the first match and opens a GATT connection. After service
 * discovery, each found characteristic is kept under the fragment tag that sends on it, its
 * notifications are turned on, and ReclineFragment is told which options exist. Fragment commands
 * are written as one byte on the tag's characteristic. Chair notifications come back as two-digit
 * hex codes routed by characteristic UUID, and both GATT paths hop to the UI thread before
 * touching fragments.
 */
package com.selrolio.chaircontrol.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.selrolio.chaircontrol.BuildConfig;
import com.selrolio.chaircontrol.R;
import com.selrolio.chaircontrol.data.ReclinerGattAttributes;
import com.selrolio.chaircontrol.ui.adapter.OnFragmentInteractionListener;
import com.selrolio.chaircontrol.ui.fragment.HeatFragment;
import com.selrolio.chaircontrol.ui.fragment.ReclineFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MainActivity extends Activity implements OnFragmentInteractionListener {

    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Android 12 (API S) and later ask for the Bluetooth scan and connect permissions; older
     * versions need fine location for LE scanning.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * By option index as ReclineFragment reads it: the characteristic in POWER_RECLINE_SERVICE and
     * the fragment tag that sends on it. Double memory comes after single, so memory goes to the
     * double-memory characteristic when the chair has both.
     */
    private static final String[] OPTION_CHARS = {"POWER_RECLINE_CHAR", "LUMBAR_CHAR",
            "HEAD_REST_CHAR", "RECLINE_HOME_CHAR", "RECLINE_SINGLE_MEMORY_CHAR",
            "RECLINE_MULTIPLE_MEMORY_CHAR"};
    /**
     * Must stay as long as OPTION_CHARS, because onServicesDiscovered reads both arrays with the
     * same index.
     */
    private static final String[] OPTION_TAGS = {"ReclineFragmentRecline", "ReclineFragmentLumbar",
            "ReclineFragmentHeadRest", "ReclineFragmentHome", "ReclineFragmentMemory",
            "ReclineFragmentMemory"};
    /**
     * Key under which HEAT_CHAR is kept in mCharacteristics; a heat command is sent only if it
     * arrives with this tag.
     */
    private static final String HEAT_TAG = "HeatFragmentIntensity";

    /**
     * Set in onAttachFragment and cleared in onFragmentDetach; each call into a fragment checks
     * for null first, so messages after a detach are dropped.
     */
    private HeatFragment mHeatFragment;
    private ReclineFragment mReclineFragment;
    private BluetoothLeScanner mScanner;
    private BluetoothGatt mGatt;
    /**
     * Maps each fragment tag to its discovered characteristic. It stays empty until services are
     * discovered, so commands sent before then are dropped by onFragmentMessage, and it is filled
     * only on the UI thread.
     */
    private final HashMap<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the FragmentManager restores the saved fragments, so adding them only on a
        // fresh start keeps one fragment per container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.heat_container, new HeatFragment())
                    .add(R.id.recline_container, new ReclineFragment())
                    .commit();
        }

        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing the scan starts at once; otherwise it starts from
        // onRequestPermissionsResult.
        if (missing.isEmpty()) {
            startScan();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denied permission ends here with no scan. requestCode is not checked because
        // REQUEST_PERMISSIONS is the only request made, and an empty grantResults passes the loop
        // and still starts the scan.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startScan();
    }

    private void startScan() {
        mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                .getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for new and restored fragments alike, so the references are set again after
        // recreation.
        if (fragment instanceof HeatFragment) {
            mHeatFragment = (HeatFragment) fragment;
        } else if (fragment instanceof ReclineFragment) {
            mReclineFragment = (ReclineFragment) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        if (mGatt != null) {
            mGatt.close();
        }
    }

    @Override
    public void onFragmentMessage(String tag, int data) {
        // The characteristic is null before discovery, or when the chair lacks the one for this
        // tag, and the command is then dropped; this also means mGatt is only used once it has
        // been set.
        BluetoothGattCharacteristic characteristic = mCharacteristics.get(tag);
        if (characteristic == null) {
            return;
        }
        // Only the low byte of data is sent: 3 becomes {0x03}, and 258 becomes {0x02}.
        characteristic.setValue(new byte[]{(byte) data});
        mGatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onFragmentDetach(String tag) {
        // Matches the plain class names, not message tags such as HEAT_TAG; any other tag changes
        // nothing.
        if (tag.equals(HeatFragment.class.getSimpleName())) {
            mHeatFragment = null;
        } else if (tag.equals(ReclineFragment.class.getSimpleName())) {
            mReclineFragment = null;
        }
    }

    /**
     * The named characteristic of service, or null where either is missing. A found one is kept
     * for the fragment tag that sends on it, and its notifications are turned on.
     */
    private BluetoothGattCharacteristic bind(BluetoothGatt gatt, BluetoothGattService service,
                                             String name, String tag) {
        // A missing service yields null for each characteristic looked up in it, so every such
        // option is reported absent.
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(ReclinerGattAttributes.lookupByName(name)));
        if (characteristic != null) {
            mCharacteristics.put(tag, characteristic);
            gatt.setCharacteristicNotification(characteristic, true);
        }
        return characteristic;
    }

    private void onServicesDiscovered(BluetoothGatt gatt) {
        SparseBooleanArray options = new SparseBooleanArray();
        BluetoothGattService recline = gatt.getService(UUID.fromString(BuildConfig.POWER_RECLINE_SERVICE));
        for (int i = 0; i < OPTION_CHARS.length; i++) {
            // Index i matches OPTION_CHARS; for example, a chair with only recline and lumbar
            // gives {0: true, 1: true, 2 to 5: false}.
            options.put(i, bind(gatt, recline, OPTION_CHARS[i], OPTION_TAGS[i]) != null);
        }
        // The heat result only fills mCharacteristics; HeatFragment is not told about discovery.
        bind(gatt, gatt.getService(UUID.fromString(BuildConfig.HEAT_SERVICE)), "HEAT_CHAR", HEAT_TAG);
        if (mReclineFragment != null) {
            mReclineFragment.onCharacteristicDiscovery(options);
        }
    }

    private void onChairMessage(String code, String uuid) {
        // Both sides are lower-case UUID strings, so string equality matches HEAT_CHAR. Every
        // other UUID goes to ReclineFragment, which receives uuid as well.
        if (uuid.equals(ReclinerGattAttributes.lookupByName("HEAT_CHAR"))) {
            if (mHeatFragment != null) {
                mHeatFragment.onActivityMessage(code);
            }
        } else if (mReclineFragment != null) {
            mReclineFragment.onActivityMessage(code, uuid);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Calling equals on DEVICE_NAME keeps a nameless device, whose getName() is null, from
            // throwing. The scan stops at the first match.
            if (BuildConfig.DEVICE_NAME.equals(device.getName())) {
                mScanner.stopScan(this);
                // autoConnect false asks for a direct connection; mGatt holds it for writes and
                // for close in onDestroy.
                mGatt = device.connectGatt(MainActivity.this, false, mGattCallback);
            }
        }
    };

    /** Gatt callbacks come on a binder thread: the fragments are called on the UI thread. */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // Handled on the UI thread, where mCharacteristics is filled and ReclineFragment is
            // told.
            runOnUiThread(() -> MainActivity.this.onServicesDiscovered(gatt));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // %02X prints the byte unsigned as two upper-case hex digits: 0x05 gives "05", and
            // (byte) 0xC0 gives "C0". code and uuid are read here on the binder thread, so the
            // UI-thread task gets this notification's values.
            String code = String.format("%02X", characteristic.getValue()[0]);
            String uuid = characteristic.getUuid().toString();
            runOnUiThread(() -> onChairMessage(code, uuid));
        }
    };
}
