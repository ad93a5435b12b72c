/*
 * Lets the user look up the SIM recorded for a device and then replace it, through two form posts
 * to the server. A click on the check button posts the typed device number to checksim.php. On
 * success the reply's SIM is shown, the device field is locked and the SIM field is unlocked. A
 * click on the update button then posts the same device number with the new SIM to updatesim.php,
 * but only when the SIM text is exactly 13 characters long. Both calls send the username kept in
 * the shared preferences that SplashActivity opens and the password held in Global.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.tech.R;
import com.miterix.tech.model.Global;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimChangeActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;

    TextView txtCurrentSim, txtBalance, txtBalanceValue, txtBottom3;

    Button btnCheckSim, btnUpdateSim;

    EditText edtDeviceNumber, edtSimNumber;

    double balance = 0.00, recharge = 0.00;

    private String strRes;
    /**
     * Holds the parsed server reply; onTaskExecuting writes it and onTaskFinish reads it, so it
     * links the two halves of each request.
     */
    private JSONObject objRes;
    private JSONArray objResArray;

    /**
     * Replaced by each check or update call, so only the most recent task is referenced.
     */
    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changesim);

        linearHome = findViewById(R.id.linearHome);

        txtCurrentSim = findViewById(R.id.txtCurrentSim);

        edtSimNumber = findViewById(R.id.edtSimNumber);
        edtDeviceNumber = findViewById(R.id.edtDeviceNumber);
        // The SIM field starts disabled and is enabled only after a successful check, so a new SIM
        // can be typed only once the device has been looked up.
        edtSimNumber.setEnabled(false);

        btnCheckSim = findViewById(R.id.btnCheckSim);
        btnCheckSim.setOnClickListener(this);

        btnUpdateSim = findViewById(R.id.btnUpdateSim);
        btnUpdateSim.setOnClickListener(this);

        linearHome.setOnClickListener(this);

        // Must run after the findViewById calls above, since it sets typefaces on the fields they
        // fill.
        setFont();
    }

    /**
     * Typeface.createFromAsset throws if a named font file is missing from the assets, which would
     * stop the screen inside onCreate.
     */
    public void setFont() {
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface fontButton = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface fontTxtNormal = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        txtCurrentSim.setTypeface(fontBold);
        edtSimNumber.setTypeface(fontTxtNormal);

        btnCheckSim.setTypeface(fontButton);
        btnUpdateSim.setTypeface(fontButton);
    }

    /**
     * Any exception while building the form, posting or parsing the reply makes onTaskExecuting
     * return false, which leads to the timeout toast rather than the parse-error toast.
     */
    public void callUpdateAPI() {
        mAsyncTask = new CommonAsyncTask(SimChangeActivity.this, true,
                new CommonAsyncTask.asyncTaskListener() {
                    @Override
                    public Boolean onTaskExecuting() {
                        try {
                            // The imei part comes from the device number box and newsim from the
                            // SIM box, both sent exactly as typed.
                            MultipartBody multipartBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                                    .addFormDataPart("password", Global.password)
                                    .addFormDataPart("imei", edtDeviceNumber.getText().toString())
                                    .addFormDataPart("newsim", edtSimNumber.getText().toString())
                                    .build();

                            WebServiceClient client = new WebServiceClient(SimChangeActivity.this);
                            // The reply text must be a JSON object; any other reply throws here
                            // and is caught below.
                            objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "updatesim.php", multipartBody));
                            if (objRes == null)
                                return false;
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onTaskFinish(Boolean taskSucceeded) {
                        if (taskSucceeded) {
                            try {
                                // A true status needs only a toast; a false one is expected to
                                // carry a response object whose msg is shown, and a missing key
                                // lands in the JSONException branch.
                                boolean status = objRes.getBoolean("status");
                                if (status) {
                                    Toast.makeText(SimChangeActivity.this, "SIM Updated Succesfully",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONObject objResponse = objRes.getJSONObject("response");
                                    String msg = objResponse.getString("msg");
                                    Toast.makeText(SimChangeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(SimChangeActivity.this, "JSON Parse Error!",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SimChangeActivity.this, "Server Connection Timeout!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mAsyncTask.execute();
    }

    /**
     * Sends only the device number; the reply decides whether the screen moves on to the SIM entry
     * step.
     */
    public void callCheckAPI() {
        mAsyncTask = new CommonAsyncTask(SimChangeActivity.this, true,
                new CommonAsyncTask.asyncTaskListener() {
                    @Override
                    public Boolean onTaskExecuting() {
                        try {
                            MultipartBody multipartBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                                    .addFormDataPart("password", Global.password)
                                    .addFormDataPart("imei", edtDeviceNumber.getText().toString())
                                    .build();

                            WebServiceClient client = new WebServiceClient(SimChangeActivity.this);
                            objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "checksim.php", multipartBody));
                            if (objRes == null)
                                return false;
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onTaskFinish(Boolean taskSucceeded) {
                        if (taskSucceeded) {
                            try {
                                boolean status = objRes.getBoolean("status");
                                if (status) {
                                    // On success the response object must hold a sim string, which
                                    // is shown after "Current SIM: ".
                                    JSONObject objResponse = objRes.getJSONObject("response");
                                    txtCurrentSim.setText("Current SIM: " + objResponse.getString("sim"));
                                    // Locking the device field keeps the later update posting the
                                    // same device number that was just checked; unlocking the SIM
                                    // field opens the second step.
                                    edtDeviceNumber.setEnabled(false);
                                    edtSimNumber.setEnabled(true);
                                } else {
                                    JSONObject objResponse = objRes.getJSONObject("response");
                                    String msg = objResponse.getString("msg");
                                    Toast.makeText(SimChangeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(SimChangeActivity.this, "JSON Parse Error!",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SimChangeActivity.this, "Server Connection Timeout!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in onCreate, so only the three
        // registered views get a reaction.
        if (v == btnCheckSim) {
            callCheckAPI();
        } else if (v == btnUpdateSim) {
            // The check counts characters, not digits: a 12-character entry shows the length toast
            // and stops, while any 13-character entry, even one with spaces, goes on to
            // callUpdateAPI.
            if (edtSimNumber.getText().toString().length() != 13) {
                Toast.makeText(SimChangeActivity.this, "Invalid SIM Number Length",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                callUpdateAPI();
            }
        } else if (v == linearHome) {
            // The home area closes this screen, returning to the previous one on the back stack.
            finish();
        }
    }
}
