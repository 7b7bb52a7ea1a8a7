/*
 * Database maintenance screen with a list of four actions: copy the SQLite file to external
 * storage, restore it from a file placed there, upload a copy to an FTP server, or open the
 * Depurar screen. File copies use FileChannel.transferFrom between the app's database file and
 * external storage. FTP work runs inside BackupTask, off the main thread. The FTP helpers return
 * "exito" or an exception message, which the task turns into a success or error toast. The FTP
 * host, user and password come from the configuracion table.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.db.TicketDatabase;

import com.lorradex.tiemposaj.R;

import crypto.PasswordCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import options.OptionsAdapter;

import ftp.FtpConnectException;
import ftp.FtpException;
import ftp.FtpLoginException;
import ftp.FtpSession;

public class rdba extends AppCompatActivity {
	ListView optionsList;
	OptionsAdapter optionsAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Created once with the activity, so backup file names carry the time the screen was opened,
	 * not the time of the backup.
	 */
	Calendar calendar=Calendar.getInstance();
	/**
	 * Labels and icons are parallel arrays. Index 0 is a blank entry, so list positions 1 to 4 map
	 * to the actions in onItemClick.
	 */
	String[] optionLabels = new String[] {"","Respaldar","Restaurar","Enviar BD","Eliminar Datos Antiguos"};
	int[] optionIcons = new int[]{0,R.drawable.db_backup,R.drawable.db_restore,R.drawable.ftp_icon,R.drawable.depurar};
	/**
	 * Copies the live database to external storage and then uploads the copy over FTP on port 21.
	 * It returns "exito", or the message of the exception it caught, and must run off the main
	 * thread.
	 */
	private String exportDbAndSend() {
		FtpSession connector= new FtpSession();
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		String pattern = "dd-MM-yy HH-mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
		String dateString = dateFormat.format(calendar.getTime());

		final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
		final String svendedor = database.queryScalar("Select  parametros  from configuracion where descripcion='negocio'").trim();
		final String url=database.queryScalar("Select  parametros  from configuracion where descripcion='urlftp'").trim();
		final String usuario=database.queryScalar("Select  parametros  from configuracion where descripcion='usuarioftp'").trim();
		final String password= database.queryScalar("Select  parametros  from configuracion where descripcion='passftp'").trim();
		// For example, negocio "Tienda" gives "bkp_tiempos Tienda-" followed by the time in
		// dd-MM-yy HH-mm form and ".sqlite".
		String backupDBPath = "bkp_tiempos "+ svendedor+"-"+dateString+".sqlite";	
		File currentDB = new File(data, "/data/com.example.numberpos/databases/NumberPos");
		File backupDB = new File(sd, backupDBPath);

		try {
			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();

			// Copies the whole file in one call, from position 0 for src.size() bytes.
			// FileOutputStream truncates an existing target file first.
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			connector.connect(url, 21);

			connector.login(usuario,password);
			connector.upload(backupDB);
			// Disconnect is reached only when the connect, login and upload steps succeed.
			connector.disconnect(true);
return "exito";
		} catch(FtpConnectException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(FtpLoginException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(FtpException e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}
	/**
	 * Fetches "respaldo_tiemposftp.sqlite" from the FTP server and saves it to external storage as
	 * "respaldo_tiempos.sqlite", the name restoreDatabase reads. The stored password is decoded
	 * first; if decoding throws, login is attempted with null.
	 */
	private String downloadBackupFileFtp() {
		FtpSession connector= new FtpSession();
		File sd = Environment.getExternalStorageDirectory();


		final TicketDatabase database = TicketDatabase.getInstance(getApplicationContext());
		final String url=database.queryScalar("Select  parametros  from configuracion where descripcion='urlftp'").trim();
		final String usuario=database.queryScalar("Select  parametros  from configuracion where descripcion='usuarioftp'").trim();
		String password = null;
		try {
			final String passwordEncriptado= database.queryScalar("Select  parametros  from configuracion where descripcion='passftp'").trim();

			password=PasswordCipher.decode(passwordEncriptado);
		} catch(Exception e) {

			e.printStackTrace();
		}
		File backupDB = new File(sd, "respaldo_tiempos.sqlite");

		try {
			connector.connect(url, 21);
			connector.login(usuario, password);
			connector.download("respaldo_tiemposftp.sqlite", backupDB);
			connector.disconnect(true);
			return "exito";
		} catch(FtpConnectException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(FtpLoginException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}catch(FtpException e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}
	/**
	 * Starts BackupTask with the action "enviar", which takes the upload path.
	 */
	private void sendDatabase(){

		final BackupTask backupTask = new BackupTask();
		backupTask.execute("enviar", "", "");

	}
	/**
	 * "respaldar" writes a local copy named "bkp_tiempos" followed directly by the timestamp, with
	 * no space. "restaurar" asks for confirmation before restoring, and any other value does
	 * nothing.
	 */
	private void runBackupAction(String tipo_opcion){
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		String pattern = "dd-MM-yy HH-mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
		String dateString = dateFormat.format(calendar.getTime());
		String backupDBPath = "bkp_tiempos" + dateString + ".sqlite";
		File currentDB = new File(data, "/data/com.example.numberpos/databases/NumberPos");
		File backupDB = new File(sd, backupDBPath);

		if (tipo_opcion.equals("respaldar")) {
			try {
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				Toast.makeText(rdba.this, "Se Exportó la Base de Datos", Toast.LENGTH_LONG).show();
			} catch (IOException ioe) {
				Toast.makeText(rdba.this, "Error en la Exportación" + ioe.getMessage(), Toast.LENGTH_LONG).show();
				ioe.printStackTrace();
			}
		}

		if (tipo_opcion.equals("restaurar")) {
			new AlertDialog.Builder(rdba.this)
					.setTitle("Advertencia")
					.setMessage("Este proceso reemplazará la base de datos actual por el archivo seleccionado! \n".toUpperCase()
							+ "1)El archivo debe de nombrarse \"respaldo_tiempos.sqlite\" antes de ejecutar la restauración. \n"
							+ "2)Asegurese de copiar el archivo a la raíz de su teléfono.")

					.setCancelable(false)
					.setPositiveButton("Proceder", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							restoreDatabase();

						}
					})
					.setNegativeButton("Cancelar", null)
					.show();
		}
	}
	/**
	 * Overwrites the live database file with respaldo_tiempos.sqlite from external storage. It
	 * then renames the source to "ya usado-respaldo_tiempos.sqlite" so the same file is not picked
	 * up again. The success toast appears only if the rename succeeds, and the whole copy runs on
	 * the main thread.
	 */
	private void restoreDatabase(){
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		File currentDB = new File(data, "/data/com.example.numberpos/databases/NumberPos");
		File backupDB = new File(sd, "respaldo_tiempos" + ".sqlite");

		try {
			FileChannel src = new FileInputStream(backupDB).getChannel();
			FileChannel dst = new FileOutputStream(currentDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			if(backupDB.renameTo(new File(sd, "ya usado-"+ "respaldo_tiempos" + ".sqlite"))){
				Toast.makeText(rdba.this, "Respaldo Realizado Exitosamente", Toast.LENGTH_LONG).show();
			}
		} catch (IOException ioe) {
			Toast.makeText(rdba.this, "Error al Respaldar Base de Datos"+ioe.getMessage(), Toast.LENGTH_LONG).show();
			ioe.printStackTrace();
		}
	}
	public void showFtpError(String mensaje) {
		// Vibrates for 500 ms, the same as showFtpSuccess; only the toast text differs.
		Vibrator v = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
		v.vibrate(500);
		Toast.makeText(getApplicationContext(),
				"Error: no se pudo conectar a ftp " + mensaje,
				Toast.LENGTH_SHORT).show();
	}
	public void showFtpSuccess() {
		Vibrator v = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
		v.vibrate(500);
		Toast.makeText(getApplicationContext(),
				"conectado exitosamente al servidor",
				Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.respaldodblayout);
		this.optionsList = (ListView) findViewById(R.id.listview_opciones);
		optionsAdapter = new OptionsAdapter(this, optionLabels, optionIcons);
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0, the blank entry, falls to default and does nothing.
			public void onItemClick(AdapterView<?> adapter, View v, int Position, long id) {
				switch (Position) {
					case 1:
						runBackupAction("respaldar");
						break;
					case 2:
						runBackupAction("restaurar");
						break;
					case 3:
						sendDatabase();
						break;
					case 4:
						Intent intentDenominaciones = new Intent(rdba.this, Depurar.class);
						startActivity(intentDenominaciones);
						break;
					default:
						return;  } }  });

	}

	/**
	 * Only params[0] decides the work: "enviar" uploads and any other value downloads. The
	 * helper's "exito" is turned into "ok" for onPostExecute.
	 */
	class BackupTask extends AsyncTask<String, String, String> {
		String action;

		@Override
		protected String doInBackground(String... params) {
			action = params[0];
			String mensaje = params[1];
			String filename = params[2];

			if (action.equals("enviar")) {
				String resultado = exportDbAndSend();
				if ("exito".equals(resultado)) {
					return "ok";
				}
				return resultado;
			} else {
				String resultado = downloadBackupFileFtp();
				if ("exito".equals(resultado)) {
					return "ok";
				}
				return resultado;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog was shown in onPreExecute, which runs on the main thread before
			// doInBackground.
			progressDialog.dismiss();
			Log.e("onPostExecute=", "" + result);
			if ("ok".equals(result)) {

				showFtpSuccess();

			} else {

				// The failure text is the helper's exception message, appended to the toast.
				showFtpError(result);
			}
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(rdba.this);
			progressDialog.setTitle("conectando");
			progressDialog.setMessage("Autenticando....");
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

	}
}
