/*
 * Tests what the SIM tile opens for users signed in as agentone and salestwo: a call list and an
 * attendance report. callList signs in, queues a two-customer reply and opens the dialer, whose
 * first post goes to the dialer script carrying the password the dialer holds. Tests then step
 * through customers, post comments and complaints, and compare the whole visible record as one
 * string built by customer(). Every screen action that posts has its reply queued before the
 * click, because the click sends synchronously.
 */
package com.miterix.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.tech.activities.DialerActivity;
import com.miterix.tech.activities.HomeActivity;
import com.miterix.tech.activities.ViewAttendanceActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgentAndSalesScreensTest extends AppTestBase {

    /**
     * Every %1$s takes the same index, so customer 1 has vehicle KA01, mobile 900001 and alternate
     * numbers 81001 to 85001, and customer 2 differs only in that digit.
     */
    private static final String CUSTOMER = "{\"veh\":\"KA0%1$s\",\"name\":\"Cust%1$s\",\"distributor\":\"D%1$s\",\"login\":\"login%1$s\","
            + "\"plan\":\"P%1$s\",\"balance\":\"10%1$s\",\"expiry\":\"2025-0%1$s-01\",\"lastpay\":\"2024-0%1$s-01\",\"com1\":\"a%1$s\","
            + "\"com2\":\"b%1$s\",\"com3\":\"c%1$s\",\"mycarid\":\"car%1$s\",\"usercode\":\"u%1$s\",\"mob\":\"90000%1$s\","
            + "\"altmob\":[{\"m1\":\"8100%1$s\",\"m2\":\"8200%1$s\",\"m3\":\"8300%1$s\",\"m4\":\"8400%1$s\",\"m5\":\"8500%1$s\"}]}";

    private DialerActivity callList() throws Exception {
        return callList(String.format(CUSTOMER, 2));
    }

    /**
     * The second customer's JSON is passed in, so a test can drop keys from it while the first
     * stays whole.
     */
    private DialerActivity callList(String second) throws Exception {
        HomeActivity home = signIn("agentone");
        reply("{\"status\":true,\"response\":[" + String.format(CUSTOMER, 1) + "," + second + "]}");
        DialerActivity dialer = open(home, R.id.imgSimActivate, DialerActivity.class);
        Map<String, String> form = posted();
        assertEquals("/dialer/dialer.php", form.get("path"));
        assertEquals(dialer.password, form.get("password"));
        return dialer;
    }

    /**
     * Joins the eleven visible fields with "|" in screen order, starting with the position such as
     * "1/2".
     */
    private String customer(DialerActivity d) {
        return String.join("|", text(d, R.id.txtCallSeq), text(d, R.id.txtVehicleNumber), text(d, R.id.txtCustomerName),
                text(d, R.id.edtLoginId), text(d, R.id.edtRentPlan), text(d, R.id.edtCurrentBalance), text(d, R.id.edtExpiryDate),
                text(d, R.id.edtLastPaymentDate), text(d, R.id.edtComment1), text(d, R.id.edtComment2), text(d, R.id.edtComment3));
    }

    @Test
    public void callListCallsCommentsAndMovesThroughCustomers() throws Exception {
        DialerActivity dialer = callList();
        // Name and distributor share one view with no separator: "Cust1" followed by "Dist:" and
        // "D1".
        String first = "1/2|KA01|Cust1Dist:D1|login1|P1|101|2025-01-01|2024-01-01|a1|b1|c1";
        String second = "2/2|KA02|Cust2Dist:D2|login2|P2|102|2025-02-01|2024-02-01|a2|b2|c2";
        assertEquals(first, customer(dialer));

        click(dialer, R.id.btnNext);
        // Moving on before a call has been placed is refused with a toast.
        assertEquals("Cant Proceed Without Calling Customer", toast());

        // With CALL_PHONE held, the call button starts an ACTION_CALL intent to the customer's
        // main mobile and unlocks the comment box.
        shadowOf(dialer.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(dialer, R.id.btnCallCust);
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:900001", call.getDataString());
        assertTrue(dialer.findViewById(R.id.edtCommentToday).isEnabled());

        click(dialer, R.id.btnNext);
        assertEquals("Comment Cannot Be Blank", toast());

        type(dialer, R.id.edtCommentToday, "Will pay Monday");
        reply("{\"status\":true}");
        click(dialer, R.id.btnNext);
        Map<String, String> form = posted();
        assertEquals("/dialer/addcomment.php", form.get("path"));
        assertEquals("Will pay Monday|u1|login1|900001",
                String.join("|", form.get("comment"), form.get("usercode"), form.get("login"), form.get("mobileno")));
        // After the comment posts, the box is cleared and locked again and the screen moves to
        // customer 2.
        assertEquals("", text(dialer, R.id.edtCommentToday));
        assertFalse(dialer.findViewById(R.id.edtCommentToday).isEnabled());
        assertEquals(second, customer(dialer));

        // Skipping back and jumping do not post; the jump number matches the shown position, so
        // "2" brings up 2/2.
        click(dialer, R.id.btnSkipPrev);
        assertEquals(first, customer(dialer));
        type(dialer, R.id.edtJumpTo, "2");
        click(dialer, R.id.btnJumpTo);
        assertEquals(second, customer(dialer));

        // Skipping forward from the last customer shows this toast and leaves customer 2 on
        // screen.
        click(dialer, R.id.btnSkipNext);
        assertEquals("JSON Parse Error!", toast());
        assertEquals("KA02", text(dialer, R.id.txtVehicleNumber));
    }

    @Test
    public void customerWithoutLaterKeysIsShownAndServedWhole() throws Exception {
        // Removing the com3 and mycarid keys from customer 2 checks that missing keys become empty
        // text rather than stopping the record from showing.
        DialerActivity dialer = callList(String.format(CUSTOMER, 2).replace(",\"com3\":\"c2\",\"mycarid\":\"car2\"", ""));
        click(dialer, R.id.btnSkipNext);
        assertEquals("2/2|KA02|Cust2Dist:D2|login2|P2|102|2025-02-01|2024-02-01|a2|b2|", customer(dialer));

        type(dialer, R.id.edtComplaint, "No signal");
        reply("{\"status\":true}");
        click(dialer, R.id.btnComplaint);
        Map<String, String> form = posted();
        // The missing mycarid is posted as an empty field.
        assertEquals("u2||900002", String.join("|", form.get("usercode"), form.get("mycarid"), form.get("mobileno")));
    }

    @Test
    public void callWithoutThePermissionRequestsIt() throws Exception {
        DialerActivity dialer = callList();
        // Without CALL_PHONE, the call button asks for that one permission.
        click(dialer, R.id.btnCallCust);
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(dialer).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void alternateNumbersAndShareBankTextTheBankDetails() throws Exception {
        DialerActivity dialer = callList();
        // This button opens a dialog listing the five alternate numbers, 81001 to 85001 for
        // customer 1.
        click(dialer, R.id.btnPrev);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] mobiles = {R.id.txtDMobile1, R.id.txtDMobile2, R.id.txtDMobile3, R.id.txtDMobile4, R.id.txtDMobile5};
        for (int n = 0; n < 5; n++) {
            assertEquals("8" + (n + 1) + "001", ((TextView) dialog.findViewById(mobiles[n])).getText().toString());
        }
        // Each alternate number has its own send link; the third texts the bank details to 83001.
        dialog.findViewById(R.id.txtSend3).performClick();
        Intent sms = shadowOf(dialer).getNextStartedActivity();
        assertEquals("sms:83001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("A/C Name: "));

        // Sharing bank details texts the customer's main mobile.
        click(dialer, R.id.btnShareBank);
        sms = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:900001", sms.getDataString());
    }

    @Test
    public void complaintIsRequiredThenLogged() throws Exception {
        DialerActivity dialer = callList();
        click(dialer, R.id.btnComplaint);
        assertEquals("Complaint Can't Be Blank", toast());

        type(dialer, R.id.edtComplaint, "GPS not updating");
        reply("{\"status\":true}");
        click(dialer, R.id.btnComplaint);
        Map<String, String> form = posted();
        assertEquals("/dialer/addcomplaint.php", form.get("path"));
        assertEquals("GPS not updating|u1|car1|900001",
                String.join("|", form.get("problem"), form.get("usercode"), form.get("mycarid"), form.get("mobileno")));
        assertEquals("Complaint Logged SuccessFully !", toast());
    }

    @Test
    public void attendanceReportShowsLocationAndStatusOnlyWhereKmIsOne() throws Exception {
        HomeActivity home = signIn("salestwo");
        // Where km is 1, the row shows location and status; where km is 0, both extra rows are
        // hidden.
        reply("{\"status\":true,\"response\":["
                + "{\"name\":\"Ravi\",\"duty_on_time\":\"09:00\",\"duty_off_time\":\"18:00\",\"km\":1,\"clocation\":\"Pune\",\"cstatus\":\"Duty Off\"},"
                + "{\"name\":\"Mona\",\"duty_on_time\":\"10:00\",\"duty_off_time\":\"\",\"km\":0,\"clocation\":\"\",\"cstatus\":\"Duty On\"}]}");
        ViewAttendanceActivity report = open(home, R.id.imgSimActivate, ViewAttendanceActivity.class);
        assertEquals("/tech/attendance.php", posted().get("path"));
        ListView list = report.findViewById(R.id.listContents);
        assertEquals(2, list.getAdapter().getCount());

        View ravi = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi|Duty On Time: 09:00|Duty Off Time: 18:00|Location: Pune|Current Status:Duty Off|",
                row(ravi, R.id.txtName, R.id.txtDutyOn, R.id.txtDutyOff, R.id.txtLoc, R.id.txtStatus));
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.linearRow1).getVisibility());

        // Passing the first row's view back in checks that the adapter hides the extra rows again
        // when it reuses a view.
        View mona = list.getAdapter().getView(1, ravi, list);
        assertEquals("Mona|Duty On Time: 10:00|", row(mona, R.id.txtName, R.id.txtDutyOn));
        assertEquals(View.GONE, mona.findViewById(R.id.linearRow1).getVisibility());
        assertEquals(View.GONE, mona.findViewById(R.id.linearRow2).getVisibility());
    }
}
