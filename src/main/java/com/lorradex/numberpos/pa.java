/*
 * Main entry screen that upgrades the ticket database schema, asks for runtime permissions one at
 * a time, and allows entry to the sales screen only after a license check. A tap on the enter
 * button starts LicenseCheckTask, which posts the device key to a license server in the background
 * and writes the reply into the 'estado' setting. The same tap reads 'estado' and 'valida_lic',
 * decrypts the local license file and compares its text with the device key before opening
 * CrearPapelito. licenseStatus is shared between verifyLicense and the task's onPostExecute.
 */
package com.lorradex.numberpos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.db.ConfigSetting;
import app.db.TicketDatabase;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposaj.R;

import crypto.FileCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class pa extends AppCompatActivity {

	/**
	 * Set by enableBluetooth from the default adapter, which is null on devices without Bluetooth.
	 * The settings listener calls enableBluetooth only after it has seen a non-null adapter.
	 */
	BluetoothAdapter bluetoothAdapter;
	Button enterButton;
	FloatingActionButton settingsFab;
	/**
	 * Holds the last reply text or error string from verifyLicense, and
	 * LicenseCheckTask.onPostExecute reads it. It starts empty and keeps its old value when the
	 * request throws IOException.
	 */
	String licenseStatus;
	private ProgressDialog progressDialog;
	/**
	 * Maps each request code to a permission that has not been asked yet. requestNextPermission
	 * removes one entry per step until the map is empty.
	 */
	Map<Integer,String> pendingPermissions;
	Calendar calendar=Calendar.getInstance();

	public pa() {
		this.licenseStatus = "";
		this.pendingPermissions= new HashMap<Integer, String>();
	}

	/**
	 * Asks the system to turn Bluetooth on through its own enable dialog. The request returns at
	 * once, and its result is not handled here.
	 */
	private void enableBluetooth(Activity currentActivity)  {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter.isEnabled() == false) {
			Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			currentActivity.startActivityForResult(turnBTon, 0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principallayout);
		enterButton = (Button) findViewById(R.id.btningresar);
		settingsFab=(FloatingActionButton)findViewById(R.id.fab);


		// Each code is a separate key. requestNextPermission takes entries in HashMap iteration
		// order, which does not follow the order they are put here.
		pendingPermissions.put(11,Manifest.permission.READ_PHONE_STATE);
		pendingPermissions.put(22,Manifest.permission.ACCESS_NETWORK_STATE);
		pendingPermissions.put(33,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		pendingPermissions.put(44,Manifest.permission.READ_EXTERNAL_STORAGE);
		pendingPermissions.put(55,Manifest.permission.CAMERA);
		pendingPermissions.put(66,Manifest.permission.BLUETOOTH_CONNECT);
		pendingPermissions.put(77,Manifest.permission.MANAGE_EXTERNAL_STORAGE);
// Starts the permission chain. Each answer arrives in onRequestPermissionsResult, which then asks
// for the next permission.
requestNextPermission();
		final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
		
		
		// All the statements share one try, so the first one that throws skips every later one and
		// only its message is shown in a toast.
		try{

			database.execRaw("alter table ventatiemposenc add column montopermitido int(11)");
			
			database.execRaw("alter table tipossorteo add column hora_bloqueo varchar(10)");
			database.execRaw("alter table tipossorteo add column retornoreven int(11) NOT NULL default 200");
			
			database.execRaw("alter table numsrestring add column hora_bloqueo varchar(10)");
			database.execRaw("alter table tipossorteo add column estado_sorteo varchar(1) DEFAULT 'A'");
			database.execRaw("alter table tipossorteo add column es_reventado varchar(1) DEFAULT 'N' ");
			database.execRaw("alter table ventatiemposenc add column pagada varchar(20) default 'no'");
			database.execRaw("alter table ventatiemposenc add column condicion varchar(20) default 'contado'");
			database.execRaw("alter table ventatiemposdet add column  montoreven int(11) not null default 0");
			database.execRaw("CREATE TABLE numeros_ganadores (" +
					"   fecha  date NOT NULL," +
					"   sorteo  int(11) NOT NULL," +
					"   numero int(11) NOT NULL" +
					" )");
			database.execRaw("alter table numeros_ganadores add column numerodos int(11)");
			database.execRaw("alter table numeros_ganadores add column numerotres int(11)");
			// Inserts the sorteos password setting under the fixed id 36.
			database.execRaw("insert into configuracion values(36,'contrasenia_sorteos','progra')");
		}catch(Exception ex) {
			Toast.makeText(pa.this, "Error en actualización: " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		enterButton.setOnClickListener(new View.OnClickListener() {  

			public void onClick(View _v) {
				final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
				// The device key is the IMEI with colons removed, followed by ANDROID_ID; for
				// example, IMEI "12:34" and ANDROID_ID "ab" give "1234ab". It is both sent to the
				// server and compared with the decrypted license text.
				final String deviceKey = getImei().replace(":", "") + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

				final LicenseCheckTask  taskValidaLicencia = new LicenseCheckTask();
				// The task reads only the third argument. It runs in the background and updates
				// 'estado' in onPostExecute, so the query just below sees the value left by an
				// earlier check, not by this one.
				taskValidaLicencia.execute("", "", deviceKey);
				String estado=database.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='estado'");
				final String valida_lic=database.queryScalar("select ifnull(parametros,'no') from configuracion where descripcion='valida_lic'");
				// 'eliminado' is the value onPostExecute writes when the server replied
				// 'eliminar'.
				if(estado.equals("eliminado")){
					Toast.makeText(pa.this,
							"El sistema no pudo validar su licencia",
							Toast.LENGTH_LONG).show();
					
				} else if(valida_lic.equals("no")){
					// valida_lic is 'no' when it is unset or null, which the ifnull above turns
					// into 'no'.
					Toast.makeText(pa.this,
							"Se debe de descargar la licencia desde el servidor.",
							Toast.LENGTH_LONG).show();
					
				}else{
					try{
						File externalStorageDirectory = Environment.getExternalStorageDirectory();
						File licenciaFile = new File(externalStorageDirectory, "/Download/Reporte Tiempos" + "/lic_noborrar.encrypted");
						File licenciaTXT_Desencriptada = new File(externalStorageDirectory, "/Download/Reporte Tiempos" + "/decrypted-text.txt");
						// The decrypted text goes to a plain file beside the license and is read
						// back from there. createNewFile does nothing if that file already exists.
						licenciaTXT_Desencriptada.createNewFile();
						try {

							String encryptionKey = "YOUR_LICENSE_KEY";

							// Decrypts lic_noborrar.encrypted into the temporary text file with
							// FileCipher, using the key string above.
							FileCipher.crypt(Cipher.DECRYPT_MODE, encryptionKey, licenciaFile, licenciaTXT_Desencriptada);

							BufferedReader buffReader = new BufferedReader(new FileReader(licenciaTXT_Desencriptada));
							try {
								String strLicense;
								StringBuilder builder = new StringBuilder();

								// Lines are joined without separators, so a license split over
								// several lines still compares as one string.
								while ((strLicense = buffReader.readLine()) != null) {
									builder.append(strLicense);
								}
								buffReader.close();

								// Entry is allowed only when the decrypted text equals this
								// device's key exactly.
								if (builder.toString().equals(deviceKey)) {
									if(database.queryScalar("Select  ifnull(parametros,'no')  from configuracion where descripcion='vende_pri_nums'").equals("no")) {
										Intent intentPrincipal = new Intent(pa.this, CrearPapelito.class);
										startActivity(intentPrincipal);
									}else{
										Intent intentPrincipal = new Intent(pa.this, CrearPapelito.class);
										startActivity(intentPrincipal);
									}
								} else {
									Toast.makeText(pa.this,
											"el servidor no pude validar su licencia "+deviceKey,
											Toast.LENGTH_LONG).show();
								}


							}catch(Exception ex1){
								Toast.makeText(pa.this,
										"error "+ex1.getMessage().toString(),
										Toast.LENGTH_LONG).show();
							}
							// Removes the plaintext copy. This line is reached whenever decryption
							// succeeded, because the reading block catches its own exceptions.
							licenciaTXT_Desencriptada.delete();
						}catch(Exception ex2){
							Toast.makeText(pa.this,
									"error "+ex2.getMessage().toString(),
									Toast.LENGTH_LONG).show();

							ex2.printStackTrace();
						}

					}catch(Exception ex4){
						Toast.makeText(pa.this,
								"error "+ex4.getMessage().toString(),
								Toast.LENGTH_LONG).show();

					}

				}

			}
		});

		// A long press opens ReporteVentas. Returning true consumes the press, so the normal click
		// and its license check do not also run.
		enterButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{

				Intent intentCompact = new Intent(pa.this, ReporteVentas.class);
				startActivity(intentCompact);

				return true;
			}
		});


		settingsFab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
				// Reads the stored settings password; ifnull turns a null value into 'xxx'.
				final String password=database.queryScalar("select ifnull(parametros,'xxx') valor from configuracion where descripcion='contrasenia'");
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Without a Bluetooth adapter the button does nothing.
				if (mBluetoothAdapter == null) {

				} else {
					if (!mBluetoothAdapter.isEnabled()) {
						//encendemos el bluetooth
						Toast.makeText(getApplicationContext(),
								"Debe de Encender el Bluetooth para Ingresar a Configuración",
								Toast.LENGTH_LONG).show();
					enableBluetooth(pa.this);
					}
					// The enable request above returns immediately. This check therefore sees
					// Bluetooth on only if it was already on or has finished turning on; otherwise
					// the user has to tap again.
					if (mBluetoothAdapter.isEnabled()) {
						LayoutInflater layoutInflaterAndroid = LayoutInflater.from(pa.this);
						View mView = layoutInflaterAndroid.inflate(R.layout.dialogoentrada_contrasenia, null);
						AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(pa.this);
						alertDialogBuilderUserInput.setView(mView);

						final EditText userInput = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
						alertDialogBuilderUserInput
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogBox, int id) {
										// The input is trimmed before the comparison, and a match
										// opens the configuration screen cfga.
										if (userInput.getText().toString().trim().equals(password)) {
											Intent intentConfig = new Intent(pa.this, cfga.class);
											startActivity(intentConfig);
										} else {
											Toast.makeText(getApplicationContext(),
													"Contraseña Inválida",
													Toast.LENGTH_LONG).show();
										}


									}
								})

								.setNegativeButton("Cancelar",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialogBox, int id) {
											}
										});

						AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
						alertDialogAndroid.show();



					}

				}



			}
		});

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Ignores the outcome and moves to the next pending permission, so a denial does not stop
		// the chain.
		requestNextPermission();	}
	private void requestPermission(String permission,int requestCode) {

		ActivityCompat.requestPermissions(
				this,
				new String[]{permission},
				requestCode
		);
	}
	/**
	 * Shows why a permission is needed and requests it only when OK is pressed.
	 */
	private void showPermissionRationale(String title, String message, final String permission,final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermission(permission,requestCode);
					}
				});
		builder.create().show();
	}

	/**
	 * Takes the first remaining entry, removes it, and either asks for that permission or, if it
	 * is already granted, recurses to the next one. The map shrinks on each call, so the recursion
	 * is bounded by its size, which is seven here.
	 */
	private void requestNextPermission() {
		if (pendingPermissions.isEmpty()) return;
		Map.Entry<Integer,String> entry = pendingPermissions.entrySet().iterator().next();
		Integer reqCode = entry.getKey();
		String permission = entry.getValue();

		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				// The entry is removed before the dialog appears so that the next call does not
				// pick the same permission again.
				pendingPermissions.remove(reqCode);
				showPermissionRationale("Permiso denegado","se requiere el permiso para acceder a funciones de la aplicacion",permission, reqCode);
			} else {
				requestPermission(permission,reqCode);
				pendingPermissions.remove(reqCode);
			}
		} else  {
				pendingPermissions.remove(reqCode);
				requestNextPermission();
		}
	}

	/**
	 * Returns the telephony device id. When the call throws or returns null it returns the fixed
	 * 15-digit fallback instead, so callers never get null.
	 */
	public String getImei() {
		String imei = "";
		
		try{
			TelephonyManager tm= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			imei= tm.getDeviceId();
		}catch(Exception ex){
			ex.printStackTrace();
			imei="123456789012345";
		}
		if(imei!=null){
		
			return imei;
		}else{
		
			return "123456789012345";	
		}
		
	}
	/**
	 * Makes a blocking HTTP POST, so it must run off the main thread, as
	 * LicenseCheckTask.doInBackground does. It sends the key together with the manufacturer and
	 * the business name and phone from configuracion.
	 */
	public String verifyLicense( String imei) {

		final String modelo = android.os.Build.MANUFACTURER;
		final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
		final String negocio=database.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='negocio'");
		final String telefono=database.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='telefono'");

		String mLicenseUrl = "http://license.example/tiempos/verifica_lic.php";
		OkHttpClient mHttpClient = new OkHttpClient();
		FormBody.Builder formBuilder = new FormBody.Builder()
				.add("imei", imei)
				.add("modelo",modelo)
				.add("nombre",negocio)
				.add("celular",telefono);
		Request request = new Request.Builder()
				.url(mLicenseUrl)
				.post(formBuilder.build())
				.build();
		String isValid = "No";
		try {


                   Response response = mHttpClient.newCall(request).execute();

			// Any 2xx code counts as success, for example 200 or 204. The body text then becomes
			// both the return value and licenseStatus.
			if (String.valueOf(response.code()).startsWith("2")) {
			
								String licencia_deshabilitada=response.body().string();
				isValid = licenseStatus = licencia_deshabilitada;
			} else {
				// A non-2xx reply gives a string such as "Error: 404-Not Found".
				licenseStatus = "Error: " + String.valueOf(response.code())+"-"+response.message();
				isValid = licenseStatus;
			}

		}catch(IOException ex){

			ex.printStackTrace();
			// A network failure returns "error" but leaves licenseStatus unchanged.
			isValid = "error";


		}
		return isValid;
	}
	
/**
 * Runs verifyLicense in the background and stores the outcome as the 'estado' setting, id 29.
 */
class LicenseCheckTask extends AsyncTask<String, String, String> {
	String deviceId;

	@Override
	protected String doInBackground(String... params) {
				deviceId = params[2];
				return verifyLicense(deviceId);


	}

	@Override
	protected void onPostExecute(String result) {

		final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());


			// The decision uses the shared licenseStatus, not result. Any reply other than
			// 'eliminar' sets 'activo', including error strings and the initial empty value.
			if(licenseStatus.trim().equals("eliminar")){
				ConfigSetting bean3=new ConfigSetting();
				bean3.setId(29);
				bean3.setParameters("eliminado");
				bean3.setDescription("estado");
				database.updateSetting(bean3);
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				File licenciaFile = new File(externalStorageDirectory, "/Download/Reporte Tiempos" + "/lic_noborrar.encrypted");
				// With the license file deleted, later entry attempts fail at decryption until a
				// new license file is in place.
				licenciaFile.delete();
			}else{

				ConfigSetting bean3=new ConfigSetting();
				bean3.setId(29);
				bean3.setParameters("activo");
				bean3.setDescription("estado");
				database.updateSetting(bean3);
			}
	}

	@Override
	protected void onPreExecute() {

		// Stores the dialog in the activity's progressDialog field.
		progressDialog = new ProgressDialog(pa.this);
		progressDialog.setTitle("Ingresando al Sistema");
		progressDialog.setMessage("Autenticando....");
		progressDialog.setIcon(R.mipmap.ic_launcher);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

	}

} }
