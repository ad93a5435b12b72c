/*
 * Drives each technician screen from a signed-in home and checks the form each request carries,
 * the script path it goes to, and what the screen shows afterwards. Replies are queued in the
 * order the screen will post, so a click that posts twice needs two replies in place before it. A
 * refusal by local validation is proved by its toast together with an unchanged request count on
 * the server.
 */
package com.miterix.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.miterix.tech.activities.AddVehicle;
import com.miterix.tech.activities.AttendanceActivity;
import com.miterix.tech.activities.CheckHitActivity;
import com.miterix.tech.activities.ComplaintActivity;
import com.miterix.tech.activities.HomeActivity;
import com.miterix.tech.activities.SimActivateActivity;
import com.miterix.tech.activities.SimChangeActivity;

import java.util.Map;

import org.junit.Test;

public class TechnicianScreensTest extends AppTestBase {

    /**
     * The success reply used wherever a screen only reads status.
     */
    private static final String OK = "{\"status\":true}";

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dutyOnThenOffWithAKmReading() throws Exception {
        HomeActivity home = signIn("tech1");
        // A starting state of "Duty Off" shows only the duty-on button and hides the km field.
        reply("{\"status\":true,\"response\":{\"dstatus\":\"Duty Off\",\"km\":1}}");
        AttendanceActivity duty = open(home, R.id.imgAttendance, AttendanceActivity.class);
        assertEquals("/tech/checkduty.php", posted().get("path"));
        View root = duty.getWindow().getDecorView();
        assertTrue(shown(root, R.id.btnDutyOn));
        assertFalse(shown(root, R.id.btnDutyOff));
        assertFalse(shown(root, R.id.edtKM));

        // Two replies: the first answers duty.php, the second the checkduty.php status refresh the
        // screen sends after marking.
        reply(OK);
        reply("{\"status\":true,\"response\":{\"dstatus\":\"Duty On\",\"km\":1}}");
        click(duty, R.id.btnDutyOn);
        Map<String, String> form = posted();
        assertEquals("/tech/duty.php", form.get("path"));
        assertEquals("on", form.get("duty"));
        assertEquals("Attendance Marked", toast());
        assertEquals("/tech/checkduty.php", posted().get("path"));
        // The refreshed status "Duty On" swaps the buttons and shows the km field.
        assertEquals("Duty On", text(duty, R.id.txtBalanceVal));
        assertFalse(shown(root, R.id.btnDutyOn));
        assertTrue(shown(root, R.id.btnDutyOff));
        assertTrue(shown(root, R.id.edtKM));

        click(duty, R.id.btnDutyOff);
        assertEquals("Enter KM Reading!", toast());
        // Four requests so far: login, the first status check, duty on and its refresh; the blank
        // km reading sent nothing.
        assertEquals(4, server.getRequestCount());

        type(duty, R.id.edtKM, "1234");
        // On status false, the msg under response is shown as the toast.
        reply("{\"status\":false,\"response\":{\"msg\":\"Already Off\"}}");
        click(duty, R.id.btnDutyOff);
        form = posted();
        assertEquals("off", form.get("duty"));
        assertEquals("1234", form.get("km"));
        assertEquals("Already Off", toast());

        click(duty, R.id.linearHome);
        assertTrue(duty.isFinishing());
    }

    @Test
    public void complaintsListComplaintAndInstallationRows() throws Exception {
        HomeActivity home = signIn("tech1");
        String row = "{\"ins_date\":\"d\",\"cust_name\":\"Asha\",\"cust_mob\":\"98\",\"cust_veh\":\"KA01\",\"amount\":\"2024-01-02\","
                + "\"altmobileno\":\"97\",\"compno\":\"%s\",\"comp\":\"No GPS\",\"location\":\"Pune\",\"login\":\"asha1\","
                + "\"comptype\":\"Device\",\"visitcharge\":\"100\",\"stype\":\"%s\"}";
        // Both rows share every field except compno and stype; stype 0 gives a complaint row and
        // stype 1 an installation row.
        reply("{\"status\":true,\"response\":[" + String.format(row, "C7", "0") + "," + String.format(row, "I9", "1") + "]}");
        ComplaintActivity complaints = open(home, R.id.imgComplaints, ComplaintActivity.class);
        ListView list = complaints.findViewById(R.id.listContents);
        assertEquals(2, list.getAdapter().getCount());

        View complaint = list.getAdapter().getView(0, null, list);
        assertEquals("Complaint Number: C7|", row(complaint, R.id.txtCompNo));
        for (int id : new int[]{R.id.txtVehicleNumber, R.id.txtCompType, R.id.txtLoginId, R.id.txtCustomerName}) {
            assertTrue(shown(complaint, id));
        }
        // Reusing the complaint row's view checks that the adapter hides the four customer fields
        // again for an installation row.
        View install = list.getAdapter().getView(1, complaint, list);
        assertEquals("Installation Number: I9|", row(install, R.id.txtCompNo));
        for (int id : new int[]{R.id.txtVehicleNumber, R.id.txtCompType, R.id.txtLoginId, R.id.txtCustomerName}) {
            assertFalse(shown(install, id));
        }
    }

    @Test
    public void addVehicleChecksTheLoginThenValidatesAndPosts() throws Exception {
        HomeActivity home = signIn("tech1");
        AddVehicle add = open(home, R.id.imgAddVehicle, AddVehicle.class);
        // Vehicle fields stay locked until a customer login has been checked.
        assertFalse(add.findViewById(R.id.edtVehicleModel).isEnabled());

        type(add, R.id.edtCustomerLogin, "nobody");
        reply("{\"status\":false}");
        click(add, R.id.btnCheckLogin);
        assertEquals("Invalid Login ID", toast());
        // Takes the failed check's request so the next posted() reads the second check.
        posted();

        type(add, R.id.edtCustomerLogin, "asha1");
        reply("{\"status\":true,\"techname\":\"Ravi\"}");
        click(add, R.id.btnCheckLogin);
        assertEquals("asha1", posted().get("login"));
        assertEquals("Ravi", text(add, R.id.edtTechName));
        // A valid login fills the technician name, unlocks the vehicle fields and locks the login
        // field.
        assertTrue(add.findViewById(R.id.edtVehicleModel).isEnabled());
        assertFalse(add.findViewById(R.id.edtCustomerLogin).isEnabled());

        type(add, R.id.edtVehicleRegistrationNumber, "KA01AB1234");
        type(add, R.id.edtVehicleModel, "Swift");
        type(add, R.id.edtDeviceImeiNumber, "861234");
        type(add, R.id.edtDeviceSimNumber, "12345678901");
        type(add, R.id.edtOdometerReading, "4000");
        type(add, R.id.edtDealerCode, "D1");
        type(add, R.id.edtDealerName, "Dealer");
        click(add, R.id.btnAddVehicle);
        // An eleven-character SIM number is refused before posting; three requests means only
        // login and the two checks have been sent.
        assertEquals("Check Device Sim Number Length", toast());
        assertEquals(3, server.getRequestCount());

        // Thirteen characters passes the length check.
        type(add, R.id.edtDeviceSimNumber, "1234567890123");
        reply("{\"status\":false,\"msg\":\"Vehicle exists\"}");
        click(add, R.id.btnAddVehicle);
        // A refused add shows the server's msg after "Error : ".
        assertEquals("Error : Vehicle exists", toast());
        posted();

        // The same filled form is sent again, now with a success reply queued.
        reply(OK);
        click(add, R.id.btnAddVehicle);
        Map<String, String> form = posted();
        assertEquals("/tech/addnewvehicle.php", form.get("path"));
        // Form keys differ from view ids; for example, dealer_id comes from edtDealerCode and
        // tech_name from edtTechName.
        assertEquals("asha1|KA01AB1234|Swift|861234|1234567890123|4000|Dealer|D1|Ravi", String.join("|", form.get("login"),
                form.get("vehicle_number"), form.get("vehicle_model"), form.get("imei_number"), form.get("sim_number"),
                form.get("odometer_reading"), form.get("dealer_name"), form.get("dealer_id"), form.get("tech_name")));
        assertEquals("Vehicle Added SuccessFully !", toast());
        // A successful add clears the login field.
        assertEquals("", text(add, R.id.edtCustomerLogin));

        // Reset returns the screen to its starting lock state.
        click(add, R.id.btnResetLogin);
        assertFalse(add.findViewById(R.id.edtVehicleModel).isEnabled());
        assertTrue(add.findViewById(R.id.edtCustomerLogin).isEnabled());
    }

    @Test
    public void deviceDataShowsTheLastHit() throws Exception {
        HomeActivity home = signIn("tech1");
        CheckHitActivity hit = open(home, R.id.imgCheckData, CheckHitActivity.class);
        // An empty device number is refused with a toast.
        click(hit, R.id.btnActivate);
        assertEquals("Invalid Device ID", toast());

        type(hit, R.id.edtDeviceNumber, "861234");
        reply("{\"status\":true,\"response\":[{\"datetime\":\"2024-01-02 10:00\",\"location\":\"Pune\",\"input1\":\"1\",\"input2\":\"0\","
                + "\"input3\":\"0\",\"input4\":\"1\",\"input5\":\"0\",\"satellite\":\"9\",\"gsm\":\"25\",\"battery\":\"88\"}]}");
        click(hit, R.id.btnActivate);
        assertEquals("861234", posted().get("device"));
        // Each reading from the reply is shown with its own label, such as "GSM Strength : 25".
        assertEquals("DATE TIME: 2024-01-02 10:00", text(hit, R.id.txtHitDate));
        assertEquals("Location: Pune", text(hit, R.id.txtHitLoc));
        assertEquals("Input 5: 0", text(hit, R.id.txtHitin5));
        assertEquals("GPS Signal : 9", text(hit, R.id.txtHitGPS));
        assertEquals("GSM Strength : 25", text(hit, R.id.txtHitGSM));
        assertEquals("Battery Status : 88", text(hit, R.id.txtHitBattery));

        // On status false, the msg under response is shown as the toast.
        reply("{\"status\":false,\"response\":{\"msg\":\"Unknown Device\"}}");
        click(hit, R.id.btnActivate);
        assertEquals("Unknown Device", toast());
    }

    @Test
    public void simChangeLooksUpThenUpdatesA13CharacterSim() throws Exception {
        HomeActivity home = signIn("tech1");
        SimChangeActivity change = open(home, R.id.imgChangeSIM, SimChangeActivity.class);
        // The new SIM field stays locked until the current SIM has been looked up.
        assertFalse(change.findViewById(R.id.edtSimNumber).isEnabled());

        type(change, R.id.edtDeviceNumber, "861234");
        reply("{\"status\":true,\"response\":{\"sim\":\"8991000000001\"}}");
        click(change, R.id.btnCheckSim);
        assertEquals("/tech/checksim.php", posted().get("path"));
        // A successful lookup shows the current SIM, locks the device number and unlocks the new
        // SIM field.
        assertEquals("Current SIM: 8991000000001", text(change, R.id.txtCurrentSim));
        assertFalse(change.findViewById(R.id.edtDeviceNumber).isEnabled());
        assertTrue(change.findViewById(R.id.edtSimNumber).isEnabled());

        // Twelve characters is refused; the update needs exactly thirteen.
        type(change, R.id.edtSimNumber, "899100000000");
        click(change, R.id.btnUpdateSim);
        assertEquals("Invalid SIM Number Length", toast());

        type(change, R.id.edtSimNumber, "8991000000002");
        reply(OK);
        click(change, R.id.btnUpdateSim);
        Map<String, String> form = posted();
        assertEquals("/tech/updatesim.php", form.get("path"));
        // The device number is sent as imei and the new SIM as newsim.
        assertEquals("861234", form.get("imei"));
        assertEquals("8991000000002", form.get("newsim"));
        assertEquals("SIM Updated Succesfully", toast());
    }

    @Test
    public void simActivationActivatesAndSearches() throws Exception {
        HomeActivity home = signIn("tech1");
        SimActivateActivity activate = open(home, R.id.imgSimActivate, SimActivateActivity.class);
        // Twelve characters is refused, so no activation request is sent.
        type(activate, R.id.edtSimNumber, "899100000000");
        click(activate, R.id.btnActivate);
        assertEquals("Invalid SIM Number Length", toast());

        type(activate, R.id.edtSimNumber, "8991000000003");
        reply(OK);
        click(activate, R.id.btnActivate);
        Map<String, String> form = posted();
        assertEquals("/tech/activatesim.php", form.get("path"));
        assertEquals("8991000000003", form.get("sim"));
        assertEquals("Activation Success!", toast());

        type(activate, R.id.edtSimNumberSearch, "8991000000003");
        // The search's msg under response is written into the result field.
        reply("{\"status\":true,\"response\":{\"msg\":\"Active\"}}");
        click(activate, R.id.btnSearch);
        form = posted();
        assertEquals("/tech/searchsim.php", form.get("path"));
        assertEquals("8991000000003", form.get("sim"));
        assertEquals("Active", text(activate, R.id.edtSimNumberResult));
    }
}
