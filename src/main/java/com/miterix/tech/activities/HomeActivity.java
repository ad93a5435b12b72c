/*
 * Main menu: each of ten image tiles starts one activity, except the exit tile, which closes this
 * screen. The SIM-activation tile is shared: onCreate reads the stored username and sets usertype
 * and the tile's icon from it. onClick then uses usertype to choose between SIM activation, the
 * dialer and the attendance viewer.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miterix.tech.R;
import com.miterix.tech.ble.BluetoothActivity;
import com.miterix.tech.model.Global;
import com.miterix.tech.netutil.CommonAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {

    ImageView imgAttendance,imgExit,imgChangeSim,imgSimActivate,imgComplaints,imgAddVehicle,imgCheckData,imgBluetooth,imgInstall,imgLedger;
    /**
     * Chooses what the SIM-activation tile opens; it stays "tech" for every username not in the
     * two lists below.
     */
    public String usertype = "tech";
    private JSONArray objResArray;
    private JSONObject objRes;
    private String strRes;

    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        imgAttendance = findViewById(R.id.imgAttendance);
        imgComplaints = findViewById(R.id.imgComplaints);
        imgAddVehicle = findViewById(R.id.imgAddVehicle);
        imgCheckData = findViewById(R.id.imgCheckData);
        imgSimActivate = findViewById(R.id.imgSimActivate);
        imgExit = findViewById(R.id.imgExit);
        imgChangeSim = findViewById(R.id.imgChangeSIM);
        imgBluetooth = findViewById(R.id.imgBluetooth);
        imgInstall = findViewById(R.id.imgInstall);
        imgLedger = findViewById(R.id.imgLedger);

        // specific users get the dialer or the attendance viewer instead of SIM activation
        String username = Global.spGlobal.getString("username","");
        // Compared in lower case, so the match ignores case; a missing username reads as empty and
        // matches neither list.
        if(username.toLowerCase().equals("agentone") || username.toLowerCase().equals("agenttwo") || username.toLowerCase().equals("agentthree")){

            imgSimActivate.setImageResource(R.drawable.dialer);
            usertype = "agent";

        }

        // The two lists share no name, so at most one of these blocks applies.
        if(username.toLowerCase().equals("salesone") || username.toLowerCase().equals("salestwo") || username.toLowerCase().equals("salesthree")){

            imgSimActivate.setImageResource(R.drawable.duty);
            usertype = "sales";

        }

        imgAttendance.setOnClickListener(this);
        imgComplaints.setOnClickListener(this);
        imgAddVehicle.setOnClickListener(this);
        imgCheckData.setOnClickListener(this);
        imgSimActivate.setOnClickListener(this);
        imgExit.setOnClickListener(this);
        imgChangeSim.setOnClickListener(this);
        imgBluetooth.setOnClickListener(this);
        imgInstall.setOnClickListener(this);
        imgLedger.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {

        if (view == imgAttendance){
            startActivity(new Intent(HomeActivity.this, AttendanceActivity.class));

        } else if (view == imgComplaints){
            startActivity(new Intent(HomeActivity.this, ComplaintActivity.class));

        } else if (view == imgAddVehicle){
            startActivity(new Intent(HomeActivity.this, AddVehicle.class));

        } else if (view == imgCheckData){
            startActivity(new Intent(HomeActivity.this, CheckHitActivity.class));

        } else if (view == imgChangeSim){
            startActivity(new Intent(HomeActivity.this, SimChangeActivity.class));

        } else if (view == imgSimActivate){
            // Each usertype value maps to one target, and the icon set in onCreate matches it.
            if(usertype.equals("tech")){
                startActivity(new Intent(HomeActivity.this, SimActivateActivity.class));
            } else if(usertype.equals("agent")){
                startActivity(new Intent(HomeActivity.this, DialerActivity.class));
            } else if(usertype.equals("sales")){
                startActivity(new Intent(HomeActivity.this, ViewAttendanceActivity.class));

            }


        }else if (view == imgBluetooth){
            startActivity(new Intent(HomeActivity.this, BluetoothActivity.class));

        } else if (view == imgInstall){
            startActivity(new Intent(HomeActivity.this, InstallActivity.class));

        } else if (view == imgLedger){
            startActivity(new Intent(HomeActivity.this, LedgerActivity.class));

        } else if (view == imgExit){
            // Closes only this screen; other activities on the back stack are left as they are.
            finish();

        }
    }


}
