/*
 * Shows the technician's current duty state and lets them switch duty on or off through the
 * server. On start, callGetDuty asks checkduty.php for a status text and a km flag, displays the
 * text, and shows only the button for the opposite state. callDuty posts the change to duty.php.
 * When the server accepts it, callDuty calls callGetDuty again so the screen follows the server's
 * state. When the km flag is 1, going off duty needs a kilometre reading, which reaches the
 * background task through the kmsubmit field.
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

public class AttendanceActivity extends Activity implements View.OnClickListener {
	TextView txtBalance, txtBalanceValue, txtBottom3,txtRecharge,txtVehicle,txtAccountName,txtBottom1,txtBottom2;
	LinearLayout linearHome;
	EditText edtAccountName,edtVehicle,edtKM;
	Button btnDutyOn, btnDutyOff,btnKMSubmit;
	/**
	 * Sent as "km" with every duty request, including duty on. It holds "0" until a duty-off press
	 * overwrites it with the entered reading.
	 */
	public String kmsubmit="0";
	/**
	 * Set from the server's "km" value. Only 1 makes the KM field visible and required; any other
	 * value leaves it hidden and optional.
	 */
	public int kmenable=0;
	private String strRes;
	private JSONObject objRes;
	private JSONArray objResArray;
	double balance = 0;
	double recharge = 0;
	private CommonAsyncTask mAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);

		// Home Button
		linearHome = findViewById(R.id.linearHome);

		txtBalance = findViewById(R.id.txtBalance);
		txtBalanceValue = findViewById(R.id.txtBalanceVal);
		txtBottom3 = findViewById(R.id.txtBottom3);

		btnDutyOn=findViewById(R.id.btnDutyOn);
		btnDutyOn.setOnClickListener(this);
		btnDutyOff=findViewById(R.id.btnDutyOff);
		btnDutyOff.setOnClickListener(this);
		edtKM =findViewById(R.id.edtKM);
		// Hidden until callGetDuty reports on-duty with the km flag set to 1.
		edtKM.setVisibility(View.GONE);


		linearHome.setOnClickListener(this);

		setFont();

		// Runs on every create, so the button state reflects the server's record. Until the reply
		// arrives, both buttons keep their layout visibility.
		callGetDuty();

	}

	public void setFont() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "ft.ttf");
		Typeface tf1 = Typeface.createFromAsset(getAssets(),
				"quicksand_regular.otf");
		Typeface tfFooter = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");

		txtBalance.setTypeface(tf);
		txtBalanceValue.setTypeface(tf);
		txtBottom3.setTypeface(tfFooter);
		btnDutyOn.setTypeface(tf1);
		btnDutyOff.setTypeface(tf1);

	}

	public void sendsms(){
	}
	public void showimage(){

	}
	public void callGetDuty() {
		mAsyncTask=new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {
				try {
					MultipartBody formBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("username",Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.password)
							.build();

					WebServiceClient client = new WebServiceClient(AttendanceActivity.this);
					objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL+ "checkduty.php", formBody));
					if (objRes == null) {
						return false;
					}
				} catch (Exception e) {

					return false;
				}
				return true;
			}

			@Override
			public void onTaskFinish(Boolean result) {
				if (result) {
					try {
						if (objRes.getBoolean("status")) {
							// objRes is replaced by its nested "response" object, so later reads
							// of status fields come from that inner object.
							objRes = objRes.getJSONObject("response");
							String strStatus=objRes.getString("dstatus");
							kmenable=objRes.getInt("km");
							txtBalanceValue.setText(strStatus);
							// The status text is split on spaces, and its second word decides the
							// state. For example, "Duty On" gives ["Duty","On"], which hides Duty
							// On and shows Duty Off. Any other second word, such as "Off", shows
							// Duty On instead.
							String arstate[]=strStatus.split(" ");
							if(arstate[1].equals("On")){
								btnDutyOn.setVisibility(View.GONE);
								if(kmenable==1){
								edtKM.setVisibility(View.VISIBLE);
								}
								btnDutyOff.setVisibility(View.VISIBLE);
							}else{
								btnDutyOff.setVisibility(View.GONE);
								// Clears any earlier reading so the next off-duty entry starts
								// empty.
								edtKM.setText("");
								if(kmenable==1){
								edtKM.setVisibility(View.GONE);}
								btnDutyOn.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(AttendanceActivity.this, "Unable To Fetch Details from Server", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(AttendanceActivity.this,
								"JSON Parse Error!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AttendanceActivity.this,
							"Server Connection Timeout!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		mAsyncTask.execute();
	}

	public void callDuty(final String duty) {
		mAsyncTask=new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {
				try {
					MultipartBody formBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("username",Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.password)
							.addFormDataPart("duty",duty)
							.addFormDataPart("km",kmsubmit)
							.build();

					WebServiceClient client = new WebServiceClient(AttendanceActivity.this);
					objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL+ "duty.php", formBody));

					if (objRes == null) {
						return false;
					}
				} catch (Exception e) {

					return false;
				}
				return true;
			}

			@Override
			public void onTaskFinish(Boolean result) {
				if (result) {
					try {
						if (objRes.getBoolean("status")) {
								Toast.makeText(AttendanceActivity.this, "Attendance Marked", Toast.LENGTH_SHORT).show();
							// Re-reads the state after a successful change, so the buttons and
							// status text are redrawn from the server rather than guessed locally.
							callGetDuty();
						} else {
							// For a refused change, the message is read from the nested "response"
							// object.
							JSONObject response=objRes.getJSONObject("response");
							Toast.makeText(AttendanceActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(AttendanceActivity.this,
								"JSON Parse Error!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AttendanceActivity.this,
							"Server Connection Timeout!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		mAsyncTask.execute();
	}

	public void callRechargeAPI() {
		mAsyncTask=new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {
				try {
					// Posts the account name, vehicle and the recharge field to duty.php. On
					// failure this method reads "msg" from the top-level reply rather than from
					// "response".
					MultipartBody formBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("username",Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.password)
							.addFormDataPart("acc_name",edtAccountName.getText().toString())
							.addFormDataPart("vehicle",edtVehicle.getText().toString())
							.addFormDataPart("amount",recharge+"")
							.build();

					WebServiceClient client = new WebServiceClient(AttendanceActivity.this);
					objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL+ "duty.php", formBody));

					if (objRes == null) {
						return false;
					}
				} catch (Exception e) {

					return false;
				}
				return true;
			}

			@Override
			public void onTaskFinish(Boolean result) {
				if (result) {
					try {
						if (objRes.getBoolean("status")) {
							Toast.makeText(AttendanceActivity.this, "Recharge Success!", Toast.LENGTH_SHORT).show();
						} else {
							objRes.getJSONObject("response");
							Toast.makeText(AttendanceActivity.this, objRes.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(AttendanceActivity.this,
								"JSON Parse Error!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AttendanceActivity.this,
							"Server Connection Timeout!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		mAsyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == linearHome) {
			AttendanceActivity.this.finish();
		} else if (v==btnDutyOn)
		{

					callDuty("on");
		}
		else if (v==btnDutyOff)
		{
			// A reading is required only when kmenable is 1. Otherwise an empty text passes and is
			// sent as the km value.
			if(edtKM.getText().length()==0 && kmenable==1){
				Toast.makeText(AttendanceActivity.this,"Enter KM Reading!",Toast.LENGTH_LONG).show();
				return;
			}
			// Must be assigned before callDuty, because the background task reads kmsubmit when
			// it builds the form.
			kmsubmit=edtKM.getText().toString();
			callDuty("off");
		}

	}
}
