/*
 * Lets the logged-in user activate a SIM by number and look up a SIM's details. Two buttons drive
 * two background requests, and both reuse the objRes and mAsyncTask fields. The activate path
 * requires a 13-character SIM number and posts it to activatesim.php. The search path posts the
 * search field's text to searchsim.php and writes the server's "msg" into the result field. Both
 * send the saved username and Global.password and report failures as toasts. The home area closes
 * the screen.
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

public class SimActivateActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;
    TextView txtAccountName;
    TextView txtBottom3;
    TextView txtBalance;
    TextView txtBalanceValue;
    TextView txtRecharge;
    TextView txtVehicle;
    EditText edtSimNumber;
    EditText edtSimNumberSearch;
    EditText edtSimNumberResult;
    EditText edtRecharge;
    EditText edtVehicle;
    Button btnActivate;
    Button btnSearch;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    private CommonAsyncTask mAsyncTask = null;
    double balance = 0;
    double recharge = 0;

    /**
     * The home area and the two buttons are the only views given this click listener. The search
     * and result fields are bound here as well.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simactivate);

        linearHome = findViewById(R.id.linearHome);
        txtAccountName = findViewById(R.id.txtAccountName);
        txtBottom3 = findViewById(R.id.txtBottom3);
        edtSimNumber = findViewById(R.id.edtSimNumber);
        edtSimNumberResult = findViewById(R.id.edtSimNumberResult);
        edtSimNumberSearch = findViewById(R.id.edtSimNumberSearch);
        btnActivate = findViewById(R.id.btnActivate);
        btnActivate.setOnClickListener(this);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        linearHome.setOnClickListener(this);

        setFont();
    }

    /**
     * Only four views get custom fonts. The search and result fields keep the layout's own font.
     */
    public void setFont() {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface customFont2 = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface robotoFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        txtAccountName.setTypeface(customFont);
        txtBottom3.setTypeface(robotoFont);
        edtSimNumber.setTypeface(robotoFont);
        btnActivate.setTypeface(customFont2);
    }

    public void callActivateAPI() {
        mAsyncTask = new CommonAsyncTask(SimActivateActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean blnData = true;
                try {
                    // The SIM number is read from edtSimNumber when the request is built, after
                    // onClick has checked its length.
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.password)
                            .addFormDataPart("sim", edtSimNumber.getText().toString())
                            .build();


                    WebServiceClient client = new WebServiceClient(SimActivateActivity.this);
                    // A reply that is not valid JSON throws inside the try, so the task reports
                    // false and the timeout toast appears.
                    objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "activatesim.php", requestBody));

                    if (objRes == null) {
                        blnData = false;
                    }
                } catch (Exception e) {
                    blnData = false;
                }

                return blnData;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // On success, only the top-level "status" is read and a fixed message is
                        // shown. Only the failure branch needs the nested "response" object and
                        // its "msg".
                        if (objRes.getBoolean("status")) {
                            Toast.makeText(SimActivateActivity.this, "Activation Success!", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jsonObject = objRes.getJSONObject("response");
                            Toast.makeText(SimActivateActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(SimActivateActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SimActivateActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();

    }

    /**
     * Unlike activation, this applies no length check. Any text in the search field is posted,
     * even an empty one.
     */
    public void callSearchAPI() {
        mAsyncTask = new CommonAsyncTask(SimActivateActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean blnData = true;
                try {
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.password)
                            .addFormDataPart("sim", edtSimNumberSearch.getText().toString())
                            .build();


                    WebServiceClient client = new WebServiceClient(SimActivateActivity.this);
                    // objRes is shared with the activate request, so whichever request finished
                    // last decides what this callback reads.
                    objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "searchsim.php", requestBody));

                    if (objRes == null) {
                        blnData = false;
                    }
                } catch (Exception e) {
                    blnData = false;
                }

                return blnData;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // Both outcomes take "msg" from the nested "response" object. On success
                        // it replaces the result field's text. On failure it goes into a toast,
                        // and the previous result stays in place.
                        if (objRes.getBoolean("status")) {
                            JSONObject jsonObject = objRes.getJSONObject("response");
                            edtSimNumberResult.setText(jsonObject.getString("msg"));
                        } else {
                            JSONObject jsonObject = objRes.getJSONObject("response");
                            Toast.makeText(SimActivateActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(SimActivateActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SimActivateActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();

    }

    public void onClick(View view) {
        if (view == btnActivate) {
            // Exactly 13 characters are required, and any character counts, not only digits. For
            // example, a 12- or 14-character entry stops here with a toast, and no request is
            // sent.
            if (edtSimNumber.getText().toString().length() != 13) {
                Toast.makeText(SimActivateActivity.this, "Invalid SIM Number Length", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reset before parsing, so an amount from an earlier activation never carries over.
            recharge = 0;
            try {
                recharge = Double.parseDouble(edtRecharge.getText().toString());
            } catch (Exception ex) {
                // recharge stays 0 when the amount can't be read
            }
            callActivateAPI();
        } else if (view == linearHome) {
            finish();
        } else if (view == btnSearch) {
            callSearchAPI();
        }
    }
}
