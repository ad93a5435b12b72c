/*
 * Walks a caller through a server-supplied list of customers one at a time, showing each
 * customer's account details and gating progress on a call and a comment. onCreate binds the views
 * and starts callRenewalInfo, which posts the stored username and password to dialer.php. When
 * that reply has a true status, callNextCustomer shows the entry at index i and advances i. The
 * state the methods share is objRes, the index i, and the current customer's mobile, usercode and
 * mycarid, which callSaveComment and callComplaint send back to the server. Calling the customer
 * unlocks today's comment, and saving it advances to the next entry; the skip, jump, share,
 * complaint and alternate-numbers buttons act outside that gate.
 */
package com.miterix.tech.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miterix.tech.R;
import com.miterix.tech.adapter.RenewalAdapter;
import com.miterix.tech.model.Global;
import com.miterix.tech.model.RenewalModel;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself; onClick tells the sources apart by reference.
 */
public class DialerActivity extends Activity implements View.OnClickListener{

    EditText edtLoginId, edtRentPlan, edtCurrentBalance, edtExpiryDate, edtLastPaymentDate, edtComment1, edtComment2,edtComment3, edtCommentToday;

    EditText edtJumpTo, edtComplaint;

    Button btnNextCall, btnCallCust, btnPrev, btnSkipNext, btnSkipPrev, btnJumpTo, btnComplaint, btnShareBank;

    LinearLayout linearHome;

    ListView listContents;

    TextView txtVehicleNumber, txtCustomerName, txtCallSeq;

    /**
     * Last parsed replies: objRes from dialer.php, which callNextCustomer rereads on every move,
     * and objCommentRes and objComplaintRes from the comment and complaint posts, each checked
     * only for its status flag.
     */
    public JSONObject objRes, objCommentRes, objComplaintRes;

    /**
     * objResArray is rebuilt from objRes on each callNextCustomer, so it stays null until the
     * first customer is shown; objMobArray is the current customer's altmob array, null when that
     * key is absent or not an array.
     */
    public JSONArray objResArray, objMobArray;

    /**
     * Identify the customer last shown. optString yields an empty string for a missing key, so
     * once any customer is shown these are never null; before that, mobile is null.
     */
    public String mobile, mycarid, usercode;

    /**
     * Only the most recent task is kept; each request method overwrites it.
     */
    private CommonAsyncTask mAsyncTask = null;

    // index of the next customer to show from the "response" array
    public int i = 0;

    /**
     * Sent with the stored username in every request form this activity posts.
     */
    public String password = "YOUR_PASSWORD";

    RenewalAdapter alertAdapter;

    ArrayList<RenewalModel> pAlerts = new ArrayList<RenewalModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        edtLoginId = findViewById(R.id.edtLoginId);
        edtRentPlan = findViewById(R.id.edtRentPlan);
        edtCurrentBalance = findViewById(R.id.edtCurrentBalance);
        edtExpiryDate = findViewById(R.id.edtExpiryDate);
        edtLastPaymentDate = findViewById(R.id.edtLastPaymentDate);
        edtComment1 = findViewById(R.id.edtComment1);
        edtComment2 = findViewById(R.id.edtComment2);
        edtComment3 = findViewById(R.id.edtComment3);
        edtCommentToday = findViewById(R.id.edtCommentToday);
        edtJumpTo = findViewById(R.id.edtJumpTo);
        edtComplaint = findViewById(R.id.edtComplaint);

        // Read-only display fields. edtCommentToday also starts disabled: it is the gate that
        // btnCallCust opens and a move to another customer closes again.
        edtLoginId.setEnabled(false);
        edtRentPlan.setEnabled(false);
        edtCurrentBalance.setEnabled(false);
        edtExpiryDate.setEnabled(false);
        edtLastPaymentDate.setEnabled(false);
        edtComment1.setEnabled(false);
        edtComment2.setEnabled(false);
        edtComment3.setEnabled(false);
        edtCommentToday.setEnabled(false);

        linearHome  = findViewById(R.id.linearHome);

        listContents = findViewById(R.id.listContents);

        linearHome.setOnClickListener(this);

        btnNextCall = findViewById(R.id.btnNext);
        btnNextCall.setOnClickListener(this);

        btnCallCust = findViewById(R.id.btnCallCust);
        btnCallCust.setOnClickListener(this);

        btnPrev = findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);

        btnSkipNext = findViewById(R.id.btnSkipNext);
        btnSkipNext.setOnClickListener(this);

        btnSkipPrev = findViewById(R.id.btnSkipPrev);
        btnSkipPrev.setOnClickListener(this);

        btnJumpTo = findViewById(R.id.btnJumpTo);
        btnJumpTo.setOnClickListener(this);

        btnComplaint = findViewById(R.id.btnComplaint);
        btnComplaint.setOnClickListener(this);

        btnShareBank = findViewById(R.id.btnShareBank);
        btnShareBank.setOnClickListener(this);

        txtVehicleNumber = findViewById(R.id.txtVehicleNumber);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCallSeq = findViewById(R.id.txtCallSeq);

        callRenewalInfo();

    }

    /**
     * Shows the entry at index i and then advances i, so after a successful call i is one past the
     * shown entry. Any caller that wants a particular entry sets i first: btnSkipPrev subtracts 2
     * and btnJumpTo sets entry - 1. Any failure, including objRes still being null before the list
     * loads, is caught and shown as a toast.
     */
    public void callNextCustomer(){
        try{
             // Read again from the reply already held in objRes; the server is not asked again.
             objResArray = objRes.getJSONArray("response");

             int totCust = objResArray.length();

             JSONObject objItem = objResArray.getJSONObject(i);

            // Set once the entry exists, so an index outside the array leaves the counter as it was.
            txtCallSeq.setText(i+1+"/"+totCust);

             txtVehicleNumber.setText(objItem.optString("veh"));
             // The name and distributor share one line, with no space added between the name and
             // the "Dist:" label.
             txtCustomerName.setText(objItem.optString("name") + "Dist:" + objItem.optString("distributor"));
             edtLoginId.setText(objItem.optString("login"));
             edtRentPlan.setText(objItem.optString("plan"));
             edtCurrentBalance.setText(objItem.optString("balance"));
             edtExpiryDate.setText(objItem.optString("expiry"));
             edtLastPaymentDate.setText(objItem.optString("lastpay"));
             edtComment1.setText(objItem.optString("com1"));
             edtComment2.setText(objItem.optString("com2"));
             edtComment3.setText(objItem.optString("com3"));
             // Kept for the complaint and comment forms, which identify the customer with them.
             mycarid = objItem.optString("mycarid");
             usercode = objItem.optString("usercode");

             mobile = objItem.optString("mob");

            // When altmob is missing this is null, and callOpenDetails then meets that as a caught
            // exception.
            objMobArray = objItem.optJSONArray("altmob");
            // A missing key reads as empty. Incremented only after every field has been read. An
            // index outside the array leaves i where it was and keeps the previous customer's fields.
            i++;

            // Today's comment belongs to the customer it was typed for.
            edtCommentToday.setEnabled(false);
            edtCommentToday.setText("");
        } catch (Exception e) {
            Toast.makeText(DialerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the device's messaging app addressed to the given number, with the account details
     * prefilled through the sms_body extra; nothing is sent until the user sends it there.
     */
    private void shareBank(String mobile){

        String smsBody ="A/C Name: SAMPLE COMMS CO\n" +
                "A/C No.: 000000000000\n" +
                "A/C Type: CURRENT A/C\n" +
                "Bank: ICICI Bank\n" +
                "IFSC Code: XXXX0000000\n" +
                "Branch: Main Street, Sample City";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+mobile));
        intent.putExtra("sms_body",smsBody);
        startActivity(intent);
    }


    /**
     * Shows a dialog of up to five alternate numbers from the first object in objMobArray, each
     * with a send control that shares the bank details with that number. getString throws on a
     * missing key, so the send listeners are attached only when all of m1 to m5 are present;
     * otherwise the toast appears and the dialog still opens with whatever numbers were filled
     * before the failure. With no altmob array the dialog opens empty. It always returns null.
     */
    public View callOpenDetails(){
        final Dialog dia = new Dialog(this);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.setContentView(R.layout.dialog_cust_mob);

        ImageView imgClose = dia.findViewById(R.id.imgClose);

        TextView txtDialogTitle = dia.findViewById(R.id.txtDialogTitle);
        final TextView txtDMobile1 = dia.findViewById(R.id.txtDMobile1);
        final TextView txtDMobile2 = dia.findViewById(R.id.txtDMobile2);
        final TextView txtDMobile3 = dia.findViewById(R.id.txtDMobile3);
        final TextView txtDMobile4 = dia.findViewById(R.id.txtDMobile4);
        final TextView txtDMobile5 = dia.findViewById(R.id.txtDMobile5);

        TextView txtSend1 = dia.findViewById(R.id.txtSend1);
        TextView txtSend2 = dia.findViewById(R.id.txtSend2);
        TextView txtSend3 = dia.findViewById(R.id.txtSend3);
        TextView txtSend4 = dia.findViewById(R.id.txtSend4);
        TextView txtSend5 = dia.findViewById(R.id.txtSend5);

        try{
                int totCount = objMobArray.length();

                txtDialogTitle.setText("Alternate Numbers");

                // Only the first object is read; any further objects in the array are not shown.
                JSONObject objItem = objMobArray.getJSONObject(0);

                txtDMobile1.setText(objItem.getString("m1"));
                txtDMobile2.setText(objItem.getString("m2"));
                txtDMobile3.setText(objItem.getString("m3"));
                txtDMobile4.setText(objItem.getString("m4"));
                txtDMobile5.setText(objItem.getString("m5"));

                txtSend1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            shareBank(txtDMobile1.getText().toString());

                    }
                });
            txtSend2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBank(txtDMobile2.getText().toString());

                }
            });
            txtSend3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBank(txtDMobile3.getText().toString());

                }
            });
            txtSend4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBank(txtDMobile4.getText().toString());

                }
            });
            txtSend5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBank(txtDMobile5.getText().toString());

                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Mobile JSON Parse Error!", Toast.LENGTH_SHORT).show();
        }

        // Shown whether or not parsing succeeded, so the close control below is wired in every
        // case.
        dia.show();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dia.dismiss();
            }
        });


        return null;
    }

    /**
     * Loads the customer list. The form carries the stored username (empty if none is stored) and
     * the password. Any exception while posting or parsing makes this step return false, which
     * onTaskFinish reports as a connection timeout. A reply with status false shows nothing and
     * leaves the screen blank.
     */
    public void callRenewalInfo() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {

                    MultipartBody formBody  = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username",""))
                            .addFormDataPart("password", password)
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(DialerActivity.this);
                    String res = webServiceClient.sendDataToServerNew(Global.SERVER_URL2 + "dialer.php",formBody);
                    // new JSONObject throws on a reply that is not a JSON object, which lands in
                    // the catch below.
                    objRes = new JSONObject(res);

                    if(objRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean isSuccess) {
                if (isSuccess) {
                    try{
                        // getBoolean throws if status is missing or not a boolean, which gives the
                        // parse toast.
                        if(objRes.getBoolean("status")) {
                            // i is still 0 here, since no click can move it before objRes exists,
                            // so the first entry is shown.
                            callNextCustomer();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }


    /**
     * Logs a complaint against the customer last shown, sending the complaint text with that
     * customer's usercode, mycarid and mobile. Success only shows a toast: the complaint text
     * stays in its field and the customer does not change. A status of false gives no message.
     */
    public void callComplaint() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {

                    MultipartBody formBody  = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username",""))
                            .addFormDataPart("password", password)
                            .addFormDataPart("problem", edtComplaint.getText().toString())
                            .addFormDataPart("usercode", usercode)
                            .addFormDataPart("mycarid", mycarid)
                            .addFormDataPart("mobileno", mobile)
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(DialerActivity.this);
                    String res = webServiceClient.sendDataToServerNew(Global.SERVER_URL2 + "addcomplaint.php",formBody);
                    objComplaintRes = new JSONObject(res);

                    if(objComplaintRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean isSuccess) {
                if (isSuccess) {
                    try{
                        if(objComplaintRes.getBoolean("status")) {
                           Toast.makeText(DialerActivity.this, "Complaint Logged SuccessFully !", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Saves today's comment for the shown customer, identified by usercode, the login shown in
     * edtLoginId and mobile. On a true status it moves on to the next customer.
     */
    public void callSaveComment() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {

                    MultipartBody formBody  = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username",""))
                            .addFormDataPart("password", password)
                            .addFormDataPart("comment", edtCommentToday.getText().toString())
                            .addFormDataPart("usercode", usercode)
                            .addFormDataPart("login", edtLoginId.getText().toString())
                            .addFormDataPart("mobileno", mobile)
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(DialerActivity.this);
                    String res = webServiceClient.sendDataToServerNew(Global.SERVER_URL2 + "addcomment.php",formBody);
                    objCommentRes = new JSONObject(res);

                    if(objCommentRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean isSuccess) {
                if (isSuccess) {
                    try{
                        if(objCommentRes.getBoolean("status")) {

                                // Locked and cleared here as well because at the end of the list
                                // callNextCustomer throws before its own reset. This keeps the
                                // saved comment from being submitted again for the same customer.
                                edtCommentToday.setEnabled(false);
                                edtCommentToday.setText("");


                                callNextCustomer();


                        }
                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Places a call to the given number if CALL_PHONE is granted; otherwise it only requests the
     * permission with request code 1 and places no call. The number is an int, so it is written in
     * decimal without leading zeros.
     */
    public void callCustomer(int phoneNumber){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 1);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:"+ phoneNumber)));
        }
    }


    @Override
    public void onClick(View view) {
        if(view == linearHome) {
            finish();
        } else if (view == btnCallCust){
            // Enabled before the permission check, so the comment unlocks even when this press
            // only asks for CALL_PHONE and places no call.
            edtCommentToday.setEnabled(true);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 1);
            } else {
                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:"+ mobile)));

            }
        } else if (view == btnNextCall){
            // Advancing needs two things: the customer has been called since being shown, which
            // enables the field, and a comment has been typed. The move itself happens only after
            // the server accepts the comment.
            if(edtCommentToday.isEnabled()) {
                if (edtCommentToday.getText().toString().length() != 0){

                    callSaveComment();

                } else
                {
                    Toast.makeText(DialerActivity.this, "Comment Cannot Be Blank", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(DialerActivity.this, "Cant Proceed Without Calling Customer", Toast.LENGTH_SHORT).show();
            }
        } else if (view == btnPrev){

            // btnPrev opens the alternate-numbers dialog; stepping back is done by btnSkipPrev.
            callOpenDetails();

        } else if (view == btnSkipPrev){

            // i is one past the shown entry, so subtracting 2 reaches the entry before it.
            // Example: showing index 3 leaves i = 4; this sets i = 2, shows index 2 as "3/N", and
            // i becomes 3. At the first entry i is 1, so nothing happens.
            if(i >= 2){
                i = i-2;
                callNextCustomer();
            }

        } else if (view == btnSkipNext){

            // Moves on without calling or saving a comment; past the last entry callNextCustomer
            // only shows its parse toast.
            callNextCustomer();


        } else if (view == btnShareBank){

            // mobile is null only before any customer has been shown.
            if(mobile != null)
                shareBank(mobile);
            else
                Toast.makeText(this, "Mobile Number is Invalid", Toast.LENGTH_SHORT).show();


        } else if (view == btnComplaint){

            // Counts characters, so whitespace alone passes.
            if(edtComplaint.length() != 0)
                callComplaint();
            else
                Toast.makeText(this, "Complaint Can't Be Blank", Toast.LENGTH_SHORT).show();


        } else if (view == btnJumpTo){

            String jumpTo = edtJumpTo.getText().toString();
            // At most nine digits keeps parseInt within int range, with 999,999,999 as the largest
            // value. Empty, signed or non-digit input becomes 0 and fails the range check; for
            // example "12a" gives 0 and the toast.
            int entry = jumpTo.matches("[0-9]{1,9}") ? Integer.parseInt(jumpTo) : 0;
            // objResArray is null until the first customer is shown, so jumping before the list
            // loads is refused.
            if (objResArray != null && entry >= 1 && entry <= objResArray.length()){
                // The entry number is 1-based, as shown in the counter. Entering 5 gives index 4,
                // which displays as "5/N". A number outside the list gets the toast below.
                i = entry;
                i = i - 1;
                callNextCustomer();

            } else {
                Toast.makeText(this, "Please Enter Value !!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
