/*
 * Shows the latest report for one device: the user types a device number, and a tap on the button
 * posts it with the stored username and password to devicehit.php. onClick checks the input and
 * calls callDeviceHitAPI, which builds a multipart form and runs a CommonAsyncTask. Its
 * onTaskExecuting parses the reply into objRes. Its onTaskFinish then reads status and either
 * fills the ten text views from the first entry of the response array or shows the server's msg in
 * a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CheckHitActivity extends Activity implements View.OnClickListener {

    double balance = 0, recharge = 0;
    Button btnActivate;
    LinearLayout linearHome;
    TextView txtHitDate, txtHitLoc, txtHitin1, txtHitin2, txtHitin3, txtHitin4, txtHitin5, txtHitGPS, txtHitGSM, txtHitBattery;
    EditText edtDeviceNumber;
    /**
     * Parsed server reply shared by the two task callbacks: onTaskExecuting writes it and
     * onTaskFinish reads it only when result is true, and each request replaces it.
     */
    private JSONObject objRes;
    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkhit);

        linearHome = findViewById(R.id.linearHome);

        txtHitDate = findViewById(R.id.txtHitDate);
        txtHitLoc = findViewById(R.id.txtHitLoc);
        txtHitin1 = findViewById(R.id.txtHitin1);
        txtHitin2 = findViewById(R.id.txtHitin2);
        txtHitin3 = findViewById(R.id.txtHitin3);
        txtHitin4 = findViewById(R.id.txtHitin4);
        txtHitin5 = findViewById(R.id.txtHitin5);
        txtHitGPS = findViewById(R.id.txtHitGPS);
        txtHitGSM = findViewById(R.id.txtHitGSM);
        txtHitBattery = findViewById(R.id.txtHitBattery);

        edtDeviceNumber = findViewById(R.id.edtDeviceNumber);

        btnActivate = findViewById(R.id.btnActivate);

        // Both clickable views share onClick, which tells them apart by comparing view references.
        btnActivate.setOnClickListener(this);

        linearHome.setOnClickListener(this);

        // Must come after the findViewById calls, because setFont sets typefaces on
        // edtDeviceNumber and btnActivate.
        setFont();
    }

    /**
     * Loads typefaces from the app's assets folder and applies two of them to the input field and
     * the button.
     */
    public void setFont() {
        Typeface cf = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface cf2 = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface tfRobo = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        edtDeviceNumber.setTypeface(tfRobo);
        btnActivate.setTypeface(cf2);
    }

    public void callDeviceHitAPI() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    // The form carries three parts, username, password and device, and device is
                    // the raw text of the input field.
                    MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.password)
                            .addFormDataPart("device", edtDeviceNumber.getText().toString())
                            .build();
                    WebServiceClient mClient = new WebServiceClient(CheckHitActivity.this);
                    // The JSONObject constructor throws if the reply is not JSON object text, and
                    // the catch below turns that into a false result.
                    objRes = new JSONObject(mClient.sendDataToServerNew(Global.SERVER_URL + "devicehit.php",
                            formBody));

                    if (objRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    // Any failure here, whether network or parsing, returns false, and
                    // onTaskFinish reports it as a connection timeout.
                    return false;
                }

                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // A reply such as {"status":true,"response":[{...}]} carries the data as
                        // an array, while status false carries an object whose msg is shown
                        // instead.
                        if (objRes.getBoolean("status")) {
                            // Only index 0 of the response array is displayed, and any further
                            // entries are ignored.
                            JSONObject obj = objRes.getJSONArray("response").getJSONObject(0);
                            // Each getString throws JSONException when its key is missing, so the
                            // views before that key keep their new text and the rest keep their
                            // old text before the parse-error toast.
                            txtHitDate.setText("DATE TIME: " + obj.getString("datetime"));
                            txtHitLoc.setText("Location: " + obj.getString("location"));
                            txtHitin1.setText("Input 1: " + obj.getString("input1"));
                            txtHitin2.setText("Input 2: " + obj.getString("input2"));
                            txtHitin3.setText("Input 3: " + obj.getString("input3"));
                            txtHitin4.setText("Inut 4: " + obj.getString("input4"));
                            txtHitin5.setText("Input 5: " + obj.getString("input5"));
                            txtHitGPS.setText("GPS Signal : " + obj.getString("satellite"));
                            txtHitGSM.setText("GSM Strength : " + obj.getString("gsm"));
                            txtHitBattery.setText("Battery Status : " + obj.getString("battery"));
                        } else {
                            JSONObject obj = objRes.getJSONObject("response");
                            Toast.makeText(CheckHitActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CheckHitActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(CheckHitActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each valid click builds and starts a new task, so overlapping requests each write objRes
        // in turn.
        mAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == btnActivate) {
            // Only an empty field is rejected, so a value of spaces is still sent.
            if (edtDeviceNumber.getText().toString().length() == 0) {
                Toast.makeText(this, "Invalid Device ID", Toast.LENGTH_SHORT).show();
            } else {
                recharge = 0;
                callDeviceHitAPI();
            }
        } else if (v == linearHome) {
            // The home area works as a back control and closes this screen.
            finish();
        }
    }
}
