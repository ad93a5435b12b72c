/*
 * Checks the install and ledger lists, what happens when their replies fail, and the Bluetooth
 * scan list. List tests queue a two-row reply before opening the tile and read rows through the
 * adapter's getView, comparing texts with row(). Bluetooth tests set the permissions and adapter
 * state before opening the screen, because its onCreate decides then whether to scan, and
 * afterwards feed results straight into the callback it registered.
 */
package com.miterix.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.miterix.tech.activities.HomeActivity;
import com.miterix.tech.activities.InstallActivity;
import com.miterix.tech.activities.LedgerActivity;
import com.miterix.tech.ble.BluetoothActivity;

import java.util.Map;

import org.junit.Test;

public class InstallLedgerAndBluetoothTest extends AppTestBase {

    @Test
    public void installationsTileListsTheRowsInAlternatingColours() throws Exception {
        HomeActivity home = signIn("tech1");
        reply("{\"status\":true,\"response\":["
                + "{\"ins_date\":\"2024-01-02\",\"cust_name\":\"Asha\",\"device_model\":\"GT06\",\"cust_mob\":\"98\",\"cust_veh\":\"KA01\"},"
                + "{\"ins_date\":\"2024-01-03\",\"cust_name\":\"Bala\",\"device_model\":\"TK103\",\"cust_mob\":\"97\",\"cust_veh\":\"KA02\"}]}");
        InstallActivity install = open(home, R.id.imgInstall, InstallActivity.class);
        Map<String, String> form = posted();
        assertEquals("/tech/installation.php", form.get("path"));
        // The tile posts the username and password entered at sign-in.
        assertEquals("tech1", form.get("username"));
        assertEquals("secret", form.get("password"));

        ListView list = install.findViewById(R.id.listContents);
        assertEquals(2, list.getAdapter().getCount());
        int[] ids = {R.id.txtExpDate, R.id.txtCustomerName, R.id.txtdevicemodel, R.id.txtMobile, R.id.txtVehicle};
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2024-01-02|Asha|GT06|98|KA01|", row(first, ids));
        int firstColour = ((ColorDrawable) first.getBackground()).getColor();
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2024-01-03|Bala|TK103|97|KA02|", row(second, ids));
        // Only that neighbouring rows differ in background colour is checked, not which colours
        // they get.
        assertNotEquals(firstColour, ((ColorDrawable) second.getBackground()).getColor());

        click(install, R.id.linearHome);
        assertTrue(install.isFinishing());
    }

    @Test
    public void ledgerTileListsTheTransactions() throws Exception {
        HomeActivity home = signIn("tech1");
        reply("{\"status\":true,\"response\":[{\"amount\":\"500\",\"user\":\"tech1\",\"vehicle\":\"KA01\",\"entrytime\":\"2024-01-02 10:00\"},"
                + "{\"amount\":\"250\",\"user\":\"tech1\",\"vehicle\":\"KA02\",\"entrytime\":\"2024-01-03 11:00\"}]}");
        LedgerActivity ledger = open(home, R.id.imgLedger, LedgerActivity.class);
        assertEquals("/tech/last_transaction.php", posted().get("path"));
        ListView list = ledger.findViewById(R.id.listContents);
        assertEquals(2, list.getAdapter().getCount());
        int[] ids = {R.id.txtExpDate, R.id.txtUser, R.id.txtAmount, R.id.txtVehicle};
        // Fields come in view order: entry time, user, amount, vehicle.
        assertEquals("2024-01-03 11:00|tech1|250|KA02|", row(list.getAdapter().getView(1, null, list), ids));
    }

    @Test
    public void failedRepliesListNothing() throws Exception {
        HomeActivity home = signIn("tech1");
        // A reply with status false leaves the list without any adapter.
        reply("{\"status\":false}");
        InstallActivity install = open(home, R.id.imgInstall, InstallActivity.class);
        assertEquals(null, ((ListView) install.findViewById(R.id.listContents)).getAdapter());

        // A reply that is not JSON shows the timeout toast and also leaves the list without an
        // adapter.
        reply("Bad Gateway");
        LedgerActivity ledger = open(home, R.id.imgLedger, LedgerActivity.class);
        assertEquals("Server Connection Timeout!", toast());
        assertEquals(null, ((ListView) ledger.findViewById(R.id.listContents)).getAdapter());
    }

    /**
     * Kept so tests can reach the adapter's scanner after the screen opens.
     */
    private BluetoothAdapter adapter;

    private BluetoothActivity openBluetooth(boolean on) throws Exception {
        HomeActivity home = signIn("tech1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) home.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(on);
        return open(home, R.id.imgBluetooth, BluetoothActivity.class);
    }

    @Test
    public void bluetoothListsEachScannedDeviceOnce() throws Exception {
        BluetoothActivity ble = openBluetooth(true);
        // startScan registers exactly one callback; the test calls it as the system would.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice tracker = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(tracker).setName("Tracker");
        // The third result repeats the first device with another signal strength, so only two rows
        // appear.
        callback.onScanResult(1, new ScanResult(tracker, null, -50, 0L));
        callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("66:77:88:99:AA:BB"), null, -60, 0L));
        callback.onScanResult(1, new ScanResult(tracker, null, -40, 0L));
        ListView list = ble.findViewById(R.id.listContents);
        assertEquals(2, list.getAdapter().getCount());
        // A named device shows its name and address on two lines; the unnamed one shows only its
        // address.
        assertEquals("Tracker\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        assertEquals("66:77:88:99:AA:BB", list.getAdapter().getItem(1));

        click(ble, R.id.linearHome);
        assertTrue(ble.isFinishing());
    }

    @Test
    public void bluetoothOffShowsAToastAndDoesNotScan() throws Exception {
        openBluetooth(false);
        assertEquals("Bluetooth is turned off", toast());
        // With the adapter off, startScan returns before registering any callback.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
