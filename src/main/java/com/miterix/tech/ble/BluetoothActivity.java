/*
 * Collects Bluetooth LE scan results into a list on screen for as long as the activity lives.
 * onCreate wires the list view to pAlerts, then checks the permissions the running Android release
 * needs and either scans at once or asks for them. onRequestPermissionsResult starts the same scan
 * once every permission is granted. The scan callback appends to pAddresses and pAlerts together,
 * and onDestroy stops the scan only when startScan got as far as obtaining a scanner.
 */
package com.miterix.tech.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miterix.tech.R;

import java.util.ArrayList;

/**
 * Lists the Bluetooth LE devices around, each once, by name and address, while the screen is open.
 */
public class BluetoothActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;
    ListView listContents;
    ArrayAdapter<String> alertAdapter;
    /**
     * Backing list of the adapter; each device adds one entry here and one to pAddresses in the
     * same callback, so row n shows the device whose address is pAddresses entry n.
     */
    ArrayList<String> pAlerts = new ArrayList<String>();
    ArrayList<String> pAddresses = new ArrayList<String>();
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices are told apart by address with a linear search, so the same device reported
            // again, for example with a new signal strength, adds no row.
            if (pAddresses.contains(device.getAddress())) {
                return;
            }
            pAddresses.add(device.getAddress());
            String name = device.getName();
            // A device with no name shows only its address; a named one shows the name, a line
            // break, then the address.
            pAlerts.add(name == null ? device.getAddress() : name + "\n" + device.getAddress());
            // The adapter reads pAlerts directly, so it must be told after each add or the list
            // keeps its old rows.
            alertAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        linearHome = findViewById(R.id.linearHome);
        listContents = findViewById(R.id.listContents);
        linearHome.setOnClickListener(this);

        alertAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pAlerts);
        listContents.setAdapter(alertAdapter);

        // From API S on, scanning is gated by the two Bluetooth permissions; before that, by fine
        // location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // The check results go in an array shaped like a permission callback's, so allGranted
        // serves both paths.
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ActivityCompat.checkSelfPermission(this, permissions[i]);
        }
        if (allGranted(grantResults)) {
            startScan();
        } else {
            // Request code 1 is never checked; any permission result leads to the same allGranted
            // test.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty result array, as Android delivers when a request is interrupted, counts as not
        // granted.
        return grantResults.length > 0;
    }

    public void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // Returning here leaves mScanner null, so onDestroy has no scan to stop.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, "Bluetooth is turned off", Toast.LENGTH_SHORT).show();
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (allGranted(grantResults)) {
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the home strip closes the screen; any other view using this listener does nothing.
        if (v == linearHome) {
            finish();
        }
    }
}
