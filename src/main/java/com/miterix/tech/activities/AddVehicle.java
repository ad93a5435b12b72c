/*
 * Collects a new vehicle's details and registers it with the server in two steps. The first step
 * checks a customer login through checklogin.php. Only a successful check unlocks the vehicle
 * fields and fills the technician name, and the add step requires that name. Both requests run on
 * CommonAsyncTask: onTaskExecuting builds and posts the form and stores the parsed reply in the
 * shared objRes field, then onTaskFinish reads objRes to update the screen. The Reset button locks
 * the form again, and a successful add reuses it by simulating a Reset click.
 */
package com.miterix.tech.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miterix.tech.R;
import com.miterix.tech.model.Global;
import com.miterix.tech.netutil.CommonAsyncTask;
import com.miterix.tech.netutil.WebServiceClient;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicle extends Activity implements View.OnClickListener {
	LinearLayout linearHome;
	/**
	 * edtDeviceSimNumber is not among the fields disabled in onCreate or in Reset, so it stays
	 * editable whatever the login state.
	 */
	EditText edtCustomerLogin,edtVehicleRegistrationNumber,edtVehicleModel,edtDeviceImeiNumber,edtDeviceSimNumber,edtOdometerReading,edtDealerCode,edtDealerName,edtTechName;
	Button btnCheckLogin,btnResetLogin,btnAddVehicle;
	private String strRes;
	/**
	 * Written by whichever background task ran last and read in its onTaskFinish. The check and
	 * add tasks both use this one field.
	 */
	private JSONObject objRes;
	private JSONArray objResArray;
	double balance = 0;
	double recharge = 0;
	/**
	 * Each call replaces this reference with a new task, so it always points at the most recently
	 * started request.
	 */
	private CommonAsyncTask mAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newvehicle);

		// Home Button
		linearHome = findViewById(R.id.linearHome);

		edtCustomerLogin=findViewById(R.id.edtCustomerLogin);
		edtVehicleRegistrationNumber=findViewById(R.id.edtVehicleRegistrationNumber);
		edtVehicleModel=findViewById(R.id.edtVehicleModel);
		edtDeviceImeiNumber=findViewById(R.id.edtDeviceImeiNumber);
		edtDeviceSimNumber=findViewById(R.id.edtDeviceSimNumber);
		edtOdometerReading=findViewById(R.id.edtOdometerReading);
		edtDealerName=findViewById(R.id.edtDealerName);
		edtTechName=findViewById(R.id.edtTechName);
		edtDealerCode=findViewById(R.id.edtDealerCode);

		// locked until the customer login has been checked
		edtVehicleRegistrationNumber.setEnabled(false);
		edtVehicleModel.setEnabled(false);
		edtDeviceImeiNumber.setEnabled(false);
		edtOdometerReading.setEnabled(false);
		edtDealerName.setEnabled(false);
		edtDealerCode.setEnabled(false);
		edtTechName.setEnabled(false);

		btnAddVehicle=findViewById(R.id.btnAddVehicle);
		btnCheckLogin=findViewById(R.id.btnCheckLogin);
		btnResetLogin=findViewById(R.id.btnResetLogin);
		//set listeners
		btnAddVehicle.setOnClickListener(this);
		btnCheckLogin.setOnClickListener(this);
		btnResetLogin.setOnClickListener(this);

		linearHome.setOnClickListener(this);

		setFont();

	}

	public void setFont() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "ft.ttf");
		Typeface tf1 = Typeface.createFromAsset(getAssets(),
				"quicksand_regular.otf");
		Typeface tfFooter = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");
	}

	public void callCheckLogin() {
		mAsyncTask=new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {
				try {
					// The stored username (empty if none is saved) and Global.password go with
					// every request, together with the customer login being checked.
					MultipartBody formBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("username",Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.password)
							.addFormDataPart("login",edtCustomerLogin.getText().toString())
							.build();

					WebServiceClient client = new WebServiceClient(AddVehicle.this);
					// Any failure here, such as a network error or a reply that is not a JSON
					// object, is caught and returns false. onTaskFinish reports that case as a
					// connection timeout.
					objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL+
							"checklogin.php", formBody));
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
						// If "status" is missing or not a boolean, this throws JSONException,
						// which the catch below turns into a parse-error toast.
						if (objRes.getBoolean("status")) {
							edtTechName.setText(objRes.getString("techname"));
							// Locking the login field keeps the checked login in place while the
							// vehicle fields are filled in. The technician name stays disabled, so
							// only a check reply can set it.
							edtCustomerLogin.setEnabled(false);
							edtVehicleRegistrationNumber.setEnabled(true);
							edtVehicleModel.setEnabled(true);
							edtDeviceImeiNumber.setEnabled(true);
							edtOdometerReading.setEnabled(true);
							edtDealerName.setEnabled(true);
							edtDealerCode.setEnabled(true);
							edtTechName.setEnabled(false);
						} else {
								Toast.makeText(AddVehicle.this, "Invalid Login ID", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(AddVehicle.this,
								"JSON Parse Error!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddVehicle.this,
							"Server Connection Timeout!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		mAsyncTask.execute();
	}


	public void callAddVehicle() {
		mAsyncTask=new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {
				try {
					// Each field's text is sent exactly as entered, under the form keys the server
					// expects. Validation in onClick has already run.
					MultipartBody formBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("username",Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.password)
							.addFormDataPart("login",edtCustomerLogin.getText().toString())
							.addFormDataPart("vehicle_number",edtVehicleRegistrationNumber.getText().toString())
							.addFormDataPart("vehicle_model",edtVehicleModel.getText().toString())
							.addFormDataPart("imei_number",edtDeviceImeiNumber.getText().toString())
							.addFormDataPart("sim_number",edtDeviceSimNumber.getText().toString())
							.addFormDataPart("odometer_reading",edtOdometerReading.getText().toString())
							.addFormDataPart("dealer_name",edtDealerName.getText().toString())
							.addFormDataPart("dealer_id",edtDealerCode.getText().toString())
							.addFormDataPart("tech_name",edtTechName.getText().toString())
							.build();

					WebServiceClient client = new WebServiceClient(AddVehicle.this);
					objRes = new JSONObject(client.sendDataToServerNew(Global.SERVER_URL+ "addnewvehicle.php", formBody));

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
								Toast.makeText(AddVehicle.this, "Vehicle Added SuccessFully !", Toast.LENGTH_SHORT).show();
								// On success the form locks as Reset leaves it. The vehicle fields
								// keep their text; the technician name, which only a login check
								// fills, is cleared, so the next add needs a checked login.
								btnResetLogin.performClick();
								edtTechName.setText("");
						} else {
							// Shows the server's "msg" text. If the reply has no "msg", getString
							// throws and the parse-error toast appears instead.
							Toast.makeText(AddVehicle.this, "Error : "+objRes.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(AddVehicle.this,
								"JSON Parse Error!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddVehicle.this,
							"Server Connection Timeout!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		mAsyncTask.execute();
	}


	@Override
	public void onClick(View v) {
		// Compares view identity to tell which of the four registered views was clicked.
		if (v == linearHome) {
			AddVehicle.this.finish();
		} else if (v==btnCheckLogin)
		{
			callCheckLogin();
		}else if (v==btnResetLogin)
		{
			// Reset only re-enables and clears the customer login and disables the other fields.
			// Their text, including the technician name, is left as it is.
			edtCustomerLogin.setEnabled(true);
			edtCustomerLogin.setText("");
			edtVehicleRegistrationNumber.setEnabled(false);
			edtVehicleModel.setEnabled(false);
			edtDeviceImeiNumber.setEnabled(false);
			edtOdometerReading.setEnabled(false);
			edtDealerName.setEnabled(false);
			edtDealerCode.setEnabled(false);
			edtTechName.setEnabled(false);

		}
		else if (v==btnAddVehicle)
		{
			// The checks run in order, and the first one that fails shows its toast and returns,
			// so callAddVehicle runs only when every check passes.
			if(edtCustomerLogin.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Check Customer Login ID",Toast.LENGTH_SHORT).show();
				return;}
			if(edtVehicleRegistrationNumber.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input vehicle registration number",Toast.LENGTH_SHORT).show();
				return;}
			if(edtVehicleModel.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input vehicle model",Toast.LENGTH_SHORT).show();
				return;}
			// Only emptiness is checked for the IMEI, even though the message mentions length.
			if(edtDeviceImeiNumber.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Check Device IMEI Number Length",Toast.LENGTH_SHORT).show();
				return;}
			// The SIM number passes only at exactly 10 or 13 characters. For example, 10 or 13
			// digits proceed, but 11 or 12 stop here.
			if(edtDeviceSimNumber.getText().length()==13 || edtDeviceSimNumber.getText().length()==10){
				//do -nothing
			}else{
				Toast.makeText(AddVehicle.this,"Check Device Sim Number Length",Toast.LENGTH_SHORT).show();
				return;}
			if(edtOdometerReading.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input Odometer Reading",Toast.LENGTH_SHORT).show();
				return;}
			if(edtDealerCode.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input Dealer Code",Toast.LENGTH_SHORT).show();
				return;}
			if(edtDealerName.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input Dealer name",Toast.LENGTH_SHORT).show();
				return;}
			if(edtTechName.getText().length()==0){
				Toast.makeText(AddVehicle.this,"Please input Technician name",Toast.LENGTH_SHORT).show();
				return;}
				callAddVehicle();
		}

	}
}
