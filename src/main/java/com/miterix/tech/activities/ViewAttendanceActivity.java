/*
 * Fetches the user's attendance records from attendance.php as soon as the screen opens and shows
 * them in a list. The reply's response array is turned into ViewAttendanceModel objects collected
 * in pAlerts, and a fresh ViewAttendanceAdapter is then bound to the list. The request sends the
 * username from Global's shared preferences and the password held in Global. Tapping the home area
 * closes the screen.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.tech.R;
import com.miterix.tech.adapter.ViewAttendanceAdapter;
import com.miterix.tech.model.Global;
import com.miterix.tech.model.ViewAttendanceModel;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAttendanceActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;

    TextView txtScreenTitle, txtHome;

    ListView listContents;
    ViewAttendanceAdapter alertAdapter;

    private String strRes;
    /**
     * Filled by onTaskExecuting and read by onTaskFinish, it carries the parsed reply between the
     * two callbacks.
     */
    private JSONObject objRes;
    private JSONArray objResArray;

    /**
     * Backs the list; it is cleared and refilled on each successful load, so rows do not pile up
     * across loads.
     */
    ArrayList<ViewAttendanceModel> pAlerts = new ArrayList<ViewAttendanceModel>();

    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewattendance);

        linearHome = findViewById(R.id.linearHome);

        listContents = findViewById(R.id.listContents);

        linearHome.setOnClickListener(this);

        // The load starts straight from onCreate, after listContents is found, since setAdapter
        // later writes to it.
        callAttendanceInfo();
    }

    // Loads the attendance records from the server and fills the list
    public void callAttendanceInfo() {
        mAsyncTask = new CommonAsyncTask(ViewAttendanceActivity.this, true,
                new CommonAsyncTask.asyncTaskListener() {
                    @Override
                    public Boolean onTaskExecuting() {

                        // Any failure in building the form, posting or parsing the reply returns
                        // false here, which leads to the timeout toast.
                        try {
                            MultipartBody multipartBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                                    .addFormDataPart("password", Global.password)
                                    .build();

                            WebServiceClient client = new WebServiceClient(ViewAttendanceActivity.this);
                            objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "attendance.php", multipartBody));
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
                                // When status is false, nothing is shown and the list keeps its
                                // previous contents.
                                if (status) {
                                    objResArray = objRes.getJSONArray("response");

                                    pAlerts.clear();

                                    // Each element must be an object with all six keys. One
                                    // missing key throws, skips setAdapter, leaves pAlerts partly
                                    // filled and shows the parse-error toast.
                                    for (int i = 0; i < objResArray.length(); i++) {
                                        JSONObject obj1 = objResArray.getJSONObject(i);

                                        ViewAttendanceModel tData = new ViewAttendanceModel();
                                        tData.name = obj1.getString("name");
                                        tData.ontime = obj1.getString("duty_on_time");
                                        tData.offtime = obj1.getString("duty_off_time");
                                        // getInt coerces numeric values, so a km of 12.7 or "12"
                                        // is stored as 12, while a non-numeric value throws.
                                        tData.km = obj1.getInt("km");
                                        tData.clocation = obj1.getString("clocation");
                                        tData.cstatus = obj1.getString("cstatus");

                                        pAlerts.add(tData);
                                    }

                                    setAdapter();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(ViewAttendanceActivity.this, "JSON Parse Error!",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ViewAttendanceActivity.this, "Server Connection Timeout!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mAsyncTask.execute();
    }

    public void setAdapter() {
        // A new adapter is built over the same pAlerts list on every load and replaces the one in
        // the ListView.
        alertAdapter = new ViewAttendanceAdapter(ViewAttendanceActivity.this, pAlerts);
        listContents.setAdapter(alertAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == linearHome) {
            finish();
        }
    }
}
