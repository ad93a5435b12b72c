/*
 * Lists recent transactions fetched from the server for the logged-in user. onCreate binds the
 * list and the home area and fires callLedgerInfo at once. That call sends the saved username and
 * Global.password as a multipart form through CommonAsyncTask. When the task finishes, each entry
 * of the top-level "response" array becomes a LastTransactionModel holding amount, user, vehicle
 * and entry time. The collected list then goes to a new LedgerAdapter. The home area finishes the
 * activity.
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
import com.miterix.tech.adapter.LedgerAdapter;
import com.miterix.tech.model.Global;
import com.miterix.tech.model.LastTransactionModel;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedgerActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;
    TextView txtHome;
    TextView txtScreenTitle;
    ListView listContents;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    private CommonAsyncTask mAsyncTask = null;

    LedgerAdapter alertAdapter;
    /**
     * Holds the rows shown in listContents. It is emptied and rebuilt only when a reply reports a
     * true "status".
     */
    ArrayList<LastTransactionModel> pAlerts = new ArrayList<LastTransactionModel>();

    /**
     * The fetch starts during creation, so the ledger reloads every time this screen is opened.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);

        linearHome = findViewById(R.id.linearHome);
        listContents = findViewById(R.id.listContents);
        linearHome.setOnClickListener(this);
        callLedgerInfo();
    }

    public void callLedgerInfo() {
        mAsyncTask = new CommonAsyncTask(LedgerActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean blnData = true;
                try {
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.password)
                            .build();


                    WebServiceClient client = new WebServiceClient(LedgerActivity.this);
                    // Kept in the field objRes because the finish callback reads this same object
                    // later.
                    objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "last_transaction.php", requestBody));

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
                        // A false "status" leaves the list untouched and shows no message. Any
                        // missing key, including "status" itself, raises JSONException and the
                        // parse-error toast.
                        if (objRes.getBoolean("status")) {
                            //on success
                            objResArray = objRes.getJSONArray("response");
                            pAlerts.clear();
                            // Each array element needs all four keys. One absent key throws
                            // partway through the loop, and setAdapter is then skipped. For
                            // example, two complete objects give two rows in server order.
                            for (int i = 0; i < objResArray.length(); i++) {
                                JSONObject jsonobj = objResArray.getJSONObject(i);
                                LastTransactionModel model = new LastTransactionModel();
                                model.amount = jsonobj.getString("amount");
                                model.user = jsonobj.getString("user");
                                model.vehicle = jsonobj.getString("vehicle");
                                model.entrytime = jsonobj.getString("entrytime");
                                pAlerts.add(model);
                            }
                            setAdapter();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LedgerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {

                    Toast.makeText(LedgerActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mAsyncTask.execute();
    }

    public void setAdapter() {
        // Builds a new adapter over pAlerts each time, instead of updating the previous one.
        alertAdapter = new LedgerAdapter(LedgerActivity.this, pAlerts);
        listContents.setAdapter(alertAdapter);
    }

    public void onClick(View view) {
        // The home area is the only view that sends clicks here.
        if (view == linearHome) {
            finish();
        }
    }
}
