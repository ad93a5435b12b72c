/*
 * Loads the complaints for the stored username and password from complaints.php as soon as the
 * screen opens, and lists them through ComplaintAdapter. callComplaintInfo runs a CommonAsyncTask:
 * onTaskExecuting parses the reply into objRes, and onTaskFinish walks the response array. It
 * copies each entry's fields into a ComplaintModel in pAlerts, then setAdapter binds that list to
 * the ListView. The window is flagged secure, and the home area closes the screen.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.tech.R;
import com.miterix.tech.adapter.ComplaintAdapter;
import com.miterix.tech.model.ComplaintModel;
import com.miterix.tech.model.Global;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends Activity implements View.OnClickListener {
    LinearLayout linearHome;
    TextView txtScreenTitle, txtHome;
    ListView listContents;
    ComplaintAdapter alertAdapter;
    /**
     * Backing list handed to the adapter, cleared and refilled from each successful reply.
     */
    ArrayList<ComplaintModel> pAlerts = new ArrayList<>();
    /**
     * Written by onTaskExecuting and read by onTaskFinish only when result is true.
     */
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);

        linearHome = findViewById(R.id.linearHome);

        listContents = findViewById(R.id.listContents);

        linearHome.setOnClickListener(this);

        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The fetch starts from onCreate, so each time the activity is created the list is
        // requested again.
        callComplaintInfo();

    }

    public void callComplaintInfo() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.password)
                            .build();
                    WebServiceClient mClient = new WebServiceClient(ComplaintActivity.this);
                    objRes = new JSONObject(mClient.sendDataToServerNew(Global.SERVER_URL + "complaints.php",
                            formBody));

                    if (objRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    // A network or JSON failure returns false, which onTaskFinish reports as a
                    // connection timeout.
                    return false;
                }

                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // When status is false, nothing is shown and no toast appears, so the list
                        // keeps whatever it held before.
                        if (objRes.getBoolean("status")) {
                            objResArray = objRes.getJSONArray("response");
                            // Clearing first keeps a repeated call from listing each complaint
                            // twice.
                            pAlerts.clear();
                            // Every listed key is required: if, for example, the third entry lacks
                            // "comp", getString throws at i = 2. The first two models stay in
                            // pAlerts, setAdapter is skipped, and the parse-error toast appears.
                            for (int i = 0; i < objResArray.length(); i++) {
                                JSONObject obj = objResArray.getJSONObject(i);
                                ComplaintModel temp = new ComplaintModel();
                                temp.ins_date = obj.getString("ins_date");
                                temp.cust_name = obj.getString("cust_name");
                                temp.cust_mob = obj.getString("cust_mob");
                                temp.cust_veh = obj.getString("cust_veh");
                                temp.amount = obj.getString("amount");
                                temp.altmobileno = obj.getString("altmobileno");
                                temp.compno = obj.getString("compno");
                                temp.comp = obj.getString("comp");
                                temp.location = obj.getString("location");
                                temp.login = obj.getString("login");
                                temp.comptype = obj.getString("comptype");
                                temp.visitcharge = obj.getString("visitcharge");
                                temp.stype = obj.getString("stype");

                                pAlerts.add(temp);
                            }
                            // Runs only after the whole array parsed, so a partial list is never
                            // bound here.
                            setAdapter();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ComplaintActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(ComplaintActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    public void setAdapter() {
        // A new adapter is built on each call, wrapping the same pAlerts list.
        alertAdapter = new ComplaintAdapter(ComplaintActivity.this, pAlerts);
        listContents.setAdapter(alertAdapter);
    }

    @Override
    public void onClick(View v) {
        // The home area is the only click handled, and it closes this screen.
        if (v == linearHome) {
            finish();
        }
    }
}
