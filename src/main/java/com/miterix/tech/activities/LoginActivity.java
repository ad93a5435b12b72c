/*
 * Signs the user in and stores the username and password that the other screens send with their
 * requests. onCreate binds the form and shows the package version. It also requests the
 * phone-state permission and pre-fills both fields from shared preferences when the remember-me
 * flag is set. A tap on the login button checks that neither field is empty, then callLogin posts
 * them with a device identifier and version details. onTaskFinish reads the nested "response"
 * object. On success it saves the username, sets Global.password and opens HomeActivity. Otherwise
 * it shows the server's message, or opens the store listing when the server asks for an update.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miterix.tech.R;
import com.miterix.tech.model.Global;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    TextView txtSiteAddress, txtVersion;
    CheckBox chkRememberMe;
    EditText edtUsername;
    EditText edtPassword;
    Button btnLogin;
    TextView txtSignIn;

    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    private CommonAsyncTask mAsyncTask = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtSignIn = findViewById(R.id.txtSignIn);
        txtSiteAddress = findViewById(R.id.txtSiteAddress);

        txtVersion = findViewById(R.id.txtVersion);

        txtVersion.setText("Version: " + getVersionNumber());

        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        chkRememberMe = findViewById(R.id.chkRememberMe);
        btnLogin = findViewById(R.id.btnLogin);
        // The flag is written and committed as soon as the box toggles, whether or not a later
        // login succeeds.
        chkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Global.edGlobal.putBoolean("rememberme", true);
                    Global.edGlobal.commit();
                } else {
                    Global.edGlobal.putBoolean("rememberme", false);
                    Global.edGlobal.commit();
                }
            }
        });

        btnLogin.setOnClickListener(this);

        // Asked for up front so that getDeviceInformation can read telephony identifiers when the
        // login request is built.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
        }

        setFont();

        // This runs after the listener is attached, so setChecked(true) fires it and commits the
        // same true value again.
        if (Global.spGlobal.getBoolean("rememberme", false)) {
            edtUsername.setText(Global.spGlobal.getString("username", ""));
            edtPassword.setText(Global.spGlobal.getString("password", ""));
            chkRememberMe.setChecked(true);
        } else {
            chkRememberMe.setChecked(false);
        }
    }

    public void setFont() {
        // The fonts are loaded from the app's assets on each call. createFromAsset throws if a
        // named file is not there.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface customFont2 = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface robotoFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        txtSignIn.setTypeface(customFont);
        txtSiteAddress.setTypeface(robotoFont);
        chkRememberMe.setTypeface(robotoFont);
        edtUsername.setTypeface(robotoFont);
        edtPassword.setTypeface(robotoFont);
        btnLogin.setTypeface(customFont2);
    }

    private String getVersionNumber() {
        // The literal fallback is returned only when the package manager cannot find this package.
        // Otherwise versionName is returned as it is.
        String version = "Unkown";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The background request reads the form fields at send time. It builds the device identifier
     * on the task's work step.
     */
    public void callLogin() {
        mAsyncTask = new CommonAsyncTask(LoginActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean blnData = true;
                try {
                    // The info field joins a fixed prefix, the version name, the SDK level and the
                    // device model with underscores. For example, version 2.1 on API level 29
                    // gives the prefix followed by 2.1_29_ and the model name. getVersionNumber is
                    // called twice, once for app_version and once for info.
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", edtUsername.getText().toString())
                            .addFormDataPart("password", edtPassword.getText().toString())
                            .addFormDataPart("imei", getDeviceInformation())
                            .addFormDataPart("app_version", getVersionNumber())
                            .addFormDataPart("info", "phoenix_tech_app_android_" + getVersionNumber() + "_" + Build.VERSION.SDK_INT + "_" + Build.MODEL)
                            .build();


                    WebServiceClient client = new WebServiceClient(LoginActivity.this);
                    // Any send failure or non-JSON reply is caught below and turned into a false
                    // result, which shows the timeout toast.
                    objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL + "login.php", requestBody));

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
                        // The login reply keeps status and message one level down, so objRes is
                        // replaced by its "response" object before any key is read. The other
                        // screens read "status" at the top level instead.
                        objRes = objRes.getJSONObject("response");

                        if (objRes.getBoolean("status")) {
                            // The other screens read "username" back through Global.spGlobal. The
                            // single commit below also writes the password change.
                            Global.edGlobal.putString("username", edtUsername.getText().toString());
                            // Kept on disk only when remember me is checked; the screens read Global.password.
                            Global.password = edtPassword.getText().toString();
                            if (chkRememberMe.isChecked()) {
                                Global.edGlobal.putString("password", Global.password);
                            } else {
                                Global.edGlobal.remove("password");
                            }
                            Global.edGlobal.commit();

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from
                            // HomeActivity does not return here.
                            finish();

                        } else {
                            //on failure
                            if (objRes.getString("msg").equals("Blocked")) {
                                Toast.makeText(LoginActivity.this, " Login Blocked, Please Contact Distributor !", Toast.LENGTH_SHORT).show();
                            } else if (objRes.getString("msg").equals("Update Application")) {
                                // The market URI opens the store app when one can handle it.
                                // Without one, startActivity throws ActivityNotFoundException, and
                                // the web page for the same package is opened instead.
                                final String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, objRes.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();

    }

    /**
     * Returns the first non-null identifier from a chain of sources. It returns an empty string
     * when the permission is missing or any call throws. From Android 10 (Q) on, the Android ID is
     * used directly. Below that, the telephony device ID is preferred, with the Android ID as the
     * alternative. The line-number, subscriber-ID and Wi-Fi MAC fallbacks are reached only when
     * that first choice is null.
     */
    public String getDeviceInformation() {
        String uniqueID = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // Without the permission, this asks again and returns an empty string at once, so the
            // login is sent with an empty imei field.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
                return "";
            }
            String imei = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            if (imei != null) {
                return imei;
            } else {
                imei = telephonyManager.getLine1Number();
                if (imei != null) {
                    return imei;
                } else {
                    imei = telephonyManager.getSubscriberId();
                    if (imei != null) {
                        return imei;
                    } else {
                        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (imei != null) {
                            return imei;
                        } else {
                            // Reached only when every earlier source returned null.
                            WifiManager mng = (WifiManager) getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE);
                            return mng.getConnectionInfo().getMacAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            uniqueID = "";
        }

        return uniqueID;

    }

    public void login() {
        // Only emptiness is checked. Whitespace-only text passes and is sent exactly as typed.
        if (edtUsername.getText().toString().length() == 0) {
            Toast.makeText(LoginActivity.this, "Input Username", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtPassword.getText().toString().length() == 0) {
            Toast.makeText(LoginActivity.this, "Input password", Toast.LENGTH_SHORT).show();
            return;
        }
        callLogin();
    }

    public void onClick(View view) {
        // The login button is the only view registered with this listener.
        if (view == btnLogin) {
            login();
        }
    }
}
