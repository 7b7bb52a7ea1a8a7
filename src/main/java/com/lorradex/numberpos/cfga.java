/*
 * Shows the settings menu and sends each choice to its handler. Position 1 lists the configuracion
 * rows and lets one be edited, positions 2 to 5 open other screens, and positions 6 and 7 print
 * test pages through PrinterTestTask. Printing follows the same order as ticket printing: find the
 * paired printer, connect, print, and report a result code that onPostExecute turns into a
 * message.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.db.ConfigSetting;
import app.db.TicketDatabase;
import app.printing.BluetoothPrinter;

import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.List;

import options.OptionsAdapter;

/**
 * Settings: edits the configuracion values and opens the screens kept behind the settings
 * password, and runs the printer's charset and style tests.
 */
public class cfga extends AppCompatActivity {
	ListView optionsList;
	OptionsAdapter optionsAdapter;
	BluetoothPrinter printer = new BluetoothPrinter();
	/**
	 * Index 0 is an empty entry. The click switch treats position 0 as default and does nothing,
	 * so labels and cases must stay aligned by index.
	 */
	String[] optionLabels = new String[] {"","Parámetros","Tipos de Sorteo","Web Services","Base de Datos","Consulta Web","Prueba de Caracteres","Prueba de Estilos"};
	/**
	 * Parallel to optionLabels: each icon belongs to the label at the same index.
	 */
	int[] optionIcons = new int[]{0,R.mipmap.ic_launcher,R.drawable.online,R.mipmap.webservices,R.drawable.db_backup,R.drawable.ftp_icon,R.drawable.imprimir2,R.mipmap.imprimir};

	private void showSettings() {
		final List<ConfigSetting> settings = new ArrayList<>();
		// Holds the display text in the same order as settings, so the dialog's which index picks
		// the matching setting.
		List<String> items = new ArrayList<>();
		Cursor cur = TicketDatabase.getInstance(getApplicationContext()).rawQuery("select id,descripcion,parametros from configuracion order by id");
		while (cur.moveToNext()) {
			ConfigSetting setting = new ConfigSetting();
			setting.setId(cur.getInt(0));
			setting.setDescription(cur.getString(1));
			setting.setParameters(cur.getString(2));
			settings.add(setting);
			// Shown as "descripcion: parametros", so the current value is visible before editing.
			items.add(setting.getDescription() + ": " + setting.getParameters());
		}
		cur.close();
		new AlertDialog.Builder(this)
				.setTitle("Parámetros")
				.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editSetting(settings.get(which));
					}
				})
				.show();
	}

	private void editSetting(final ConfigSetting setting) {
		View promptsView = LayoutInflater.from(this).inflate(R.layout.dialogoentrada, null);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		// The dialog opens with the current value, to be changed rather than retyped.
		userInput.setText(setting.getParameters());
		new AlertDialog.Builder(this)
				.setTitle(setting.getDescription())
				.setView(promptsView)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The value is trimmed before the check and before saving, so text of only
						// spaces is refused and the stored value has no outer spaces.
						if (!userInput.getText().toString().trim().equals("")) {
							setting.setParameters(userInput.getText().toString().trim());
							// Writes the edited value back through the database's updateSetting.
							// The open Parámetros list is not reloaded, so it shows the new value
							// the next time it is opened.
							TicketDatabase.getInstance(getApplicationContext()).updateSetting(setting);
							Toast.makeText(getApplicationContext(), "Se Guardaron los Cambios", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "El Valor No Puede Estar en Blanco", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Cancelar", null)
				.create()
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.respaldodblayout);
		this.optionsList = (ListView) findViewById(R.id.listview_opciones);
		optionsAdapter = new OptionsAdapter(this, optionLabels, optionIcons);
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int Position, long id) {
				switch (Position) {
					case 1:
						showSettings();
						break;
					case 2:
						startActivity(new Intent(cfga.this, TiposSorteos.class));
						break;
					case 3:
						startActivity(new Intent(cfga.this, WebServices.class));
						break;
					case 4:
						startActivity(new Intent(cfga.this, rdba.class));
						break;
					case 5:
						startActivity(new Intent(cfga.this, consultaWeb.class));
						break;
					case 6:
						new PrinterTestTask().execute("caracteres");
						break;
					case 7:
						new PrinterTestTask().execute("estilos");
						break;
					default:
						return;  } }  });
	}

	/**
	 * Prints the charset samples or the print-mode samples, from which the encoding and the size
	 * settings are chosen.
	 */
	class PrinterTestTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog = new ProgressDialog(cfga.this);

		@Override
		protected String doInBackground(String... params) {
			try {
				if (!printer.findPairedDevice(cfga.this)) {
					return "error_ba";
				}
				if (!printer.connect(cfga.this)) {
					return "error_ei";
				}
				// Any argument other than "caracteres" prints the style samples.
				if (params[0].equals("caracteres")) {
					printer.printCharsetTest(cfga.this);
				} else {
					printer.printStyleSamples(cfga.this);
				}
				return "ok";
			} catch (Exception e) {
				return "error_ef";
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("         Imprimiendo");
			progressDialog.setMessage("Enviando datos a Impresora....");
			progressDialog.setIcon(R.mipmap.imprimir);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// The same result codes and messages as the sale screen's PrintTask.
			progressDialog.dismiss();
			if (result.equals("ok")) {
				Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
			}
			if (result.equals("error_ei")) {
				Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
			}
			if (result.equals("error_ba")) {
				Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
			}
			if (result.equals("error_ef")) {
				Toast.makeText(getApplicationContext(), "Error en Facturacion.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
