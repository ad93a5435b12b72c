/*
 * Shows a splash screen for two seconds, then opens LoginActivity and closes itself. Before that
 * it stores the "user_info" shared preferences and their editor in Global, where the other screens
 * read the stored username.
 */
package com.miterix.tech.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.miterix.tech.R;
import com.miterix.tech.model.Global;

public class SplashActivity extends Activity {

	TextView txtLoading, txtSiteAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		txtLoading = findViewById(R.id.txtLoading);
		txtSiteAddress = findViewById(R.id.txtSiteAddress);

		// Later screens read the username through Global.spGlobal, so it has to be set before
		// LoginActivity starts.
		Global.spGlobal = getSharedPreferences("user_info", MODE_PRIVATE);
		Global.edGlobal = Global.spGlobal.edit();

		// A Handler created in onCreate posts to the main thread, so gotoNextScreen runs there
		// after 2000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoNextScreen();
            }
        }, 2000);
		
		setFont();
	}

	public void setFont() {
		Typeface fontText = Typeface.createFromAsset(getAssets(),
				"oloron.ttf");
		Typeface fontBtn = Typeface.createFromAsset(getAssets(),
				"quicksand_regular.otf");
		
		txtLoading.setTypeface(fontText);
        txtSiteAddress.setTypeface(fontBtn);
	}
	
	public void gotoNextScreen() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps the splash off the back stack, so pressing back on the login screen does
		// not return here.
		finish();
	}
    
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one requestPermission passes. Only the first result, the
            // INTERNET grant, decides whether to continue or close.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // First permission granted
                	gotoNextScreen();
                } else {
                    // Permission Denied
                	finish();
                }
                break;
        }
    }
}
