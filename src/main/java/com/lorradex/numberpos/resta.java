/*
 * Lists the numbers 0 to 99 for one draw (sorteo), each labelled with its stored limit amount,
 * percentage and block flag from the numsrestring table. A long press on a row lets the user
 * change any of these for that number. The draw key is the text of sorteoText before the first
 * '-', and every query and write reads it again from that view instead of from the sorteo field.
 * Each write is followed by refreshList, which rebuilds the whole adapter so the labels match the
 * table. The options menu opens the two bulk screens, or deletes or blocks every row of the draw.
 */
package com.lorradex.numberpos;

import app.db.TicketDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.List;

public class resta extends AppCompatActivity {
	ListView listView;

	TextView sorteoText;
	String sorteo = "";

	/**
	 * Escapes and quotes the value, then casts it so SQLite compares it as a number; for example
	 * "07" becomes CAST('07' AS NUMERIC), which evaluates to 7.
	 */
	private static String sqlNumber(String value) {
		return "CAST(" + DatabaseUtils.sqlEscapeString(value) + " AS NUMERIC)";
	}

	/**
	 * Builds one label per number, made of the number followed by the three getter suffixes; for
	 * example amount 500 plus a block on 7 reads "7-monto:500(Bloqueado)". Each label costs three
	 * scalar queries, so one refresh runs 300 of them before the cursor query.
	 */
	private void refreshList() {

		// "3-Tarde" gives "3"; text with no '-' is used whole.
		String sort = (sorteoText.getText().toString().split("-"))[0];
		List<String> listItems = new ArrayList<String>();
		for (int temp = 0; temp <= 99; temp++) {
			listItems.add(String.valueOf(temp)
					+ getMontoRestring(String.valueOf(temp), sort)
					+ getPorcentajeRestring(String.valueOf(temp), sort)
					+ getBloqRestring(String.valueOf(temp), sort));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		// Multiple choice mode is what lets setItemChecked below mark more than one row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		TicketDatabase sqlDatabase = TicketDatabase.getInstance(getApplicationContext());

		Cursor cur = sqlDatabase
				.rawQuery("select numero,montopermitido from numsrestring where sorteo="
						+ sqlNumber(sort));

		// Check the rows whose text matches a restricted number
		int count = listView.getCount();
		if (cur.moveToFirst()) {

			do {
				for (int i = 0; count > i; i++) {

					if (cur.getString(0).equals(
							listView.getAdapter().getItem(i).toString())) {
						listView.setItemChecked(i, true);
					}
				}
			} while (cur.moveToNext());

		}
		cur.close();

	}

	/**
	 * ifnull turns "no rows" into 0, and "0" maps to no suffix. When several rows exist, max picks
	 * the largest; rows holding 300 and 500 give "-monto:500".
	 */
	private String getMontoRestring(String numero, String sorteo) {

		String valor = TicketDatabase.getInstance(getApplicationContext())
				.queryScalar("select ifnull(max(montopermitido),0)"
				+ " from numsrestring where numero='"
				+ numero + "' and sorteo=" + sqlNumber(sorteo));
		if (!valor.equals("0")) {
			return "-monto:" + valor;
		} else {
			return "";
		}
	}

	/**
	 * Same scheme for porcentaje: the largest stored percentage becomes "-porcentaje:" plus the
	 * value, and none or 0 gives "".
	 */
	private String getPorcentajeRestring(String numero, String sorteo) {

		String valor = TicketDatabase.getInstance(getApplicationContext())
				.queryScalar("select ifnull(max(porcentaje),0)"
				+ " from numsrestring where numero='"
				+ numero + "' and  sorteo=" + sqlNumber(sorteo));
		if (!valor.equals("0")) {
			return "-porcentaje:" + valor;
		} else {
			return "";
		}
	}

	/**
	 * Null flags count as 'N'. Max over text picks 'S' over 'N' because 'S' sorts later, so one
	 * blocked row among several marks the number. With no rows the result is also 'N'.
	 */
	private String getBloqRestring(String numero, String sorteo) {

		String valor = TicketDatabase.getInstance(getApplicationContext())
				.queryScalar("select ifnull(max(ifnull(bloquear,'N')),'N')"
				+ " from numsrestring where numero='" + numero + "' and  sorteo=" + sqlNumber(sorteo));

		if (valor.equals("N")) {
			return "";
		} else {
			return "(Bloqueado)";
		}
	}

	/**
	 * Handles the four long-press actions by item id 0 to 3. The pressed number comes from its
	 * label: "7-monto:500" splits on '-' into "7" and "monto:500", so item2[0] is "7".
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = info.position;

		final String[] item2 = (listView.getAdapter().getItem(index)
				.toString().split("-"));
		switch (item.getItemId()) {
		// Amount: opens a dialog and, on OK, stores the typed value for this number and draw.
		case 0:
			LayoutInflater li = LayoutInflater.from(this);

			View promptsView = li.inflate(
					R.layout.dialogoentradamontopermitido, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setView(promptsView);

			final EditText userInput = (EditText) promptsView
					.findViewById(R.id.editTextDialogUserInput);

			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {

									TicketDatabase sqlDatabase_w = TicketDatabase.getInstance(getApplicationContext());
									String ins = "insert into numsrestring(sorteo,numero,montopermitido) values("
											+ sqlNumber((sorteoText.getText().toString()
											.split("-"))[0])
											+ ","
											+ sqlNumber(item2[0])
											+ ","
											+ sqlNumber(userInput.getText().toString().trim())
											+ ")";
									String edit = "update numsrestring set montopermitido="
											+ sqlNumber(userInput.getText().toString().trim())
											+ " where sorteo="
											+ sqlNumber((sorteoText.getText().toString()
											.split("-"))[0])
											+ " and numero="
											+ sqlNumber(item2[0]);
									// The insert runs first. The update then writes the value onto
									// every row of this draw and number, so rows that already
									// existed also carry the new amount.
									sqlDatabase_w.execRaw(ins);
									sqlDatabase_w.execRaw(edit);

									refreshList();
								}
							})
					.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
			break;

		// Percentage: same dialog layout and the same insert-then-update sequence as case 0, but
		// on the porcentaje column.
		case 1:
			LayoutInflater li1 = LayoutInflater.from(this);

			View promptsView_prcnt = li1.inflate(
					R.layout.dialogoentradamontopermitido, null);
			AlertDialog.Builder alertDialogBuilder_prcn = new AlertDialog.Builder(this);

			alertDialogBuilder_prcn.setView(promptsView_prcnt);

			final EditText userInput_porc = (EditText) promptsView_prcnt
					.findViewById(R.id.editTextDialogUserInput);

			alertDialogBuilder_prcn
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									TicketDatabase sqlDatabase_w = TicketDatabase.getInstance(getApplicationContext());
									String ins = "insert into numsrestring(sorteo,numero,porcentaje) values("
											+ sqlNumber((sorteoText.getText().toString().split("-"))[0])
											+ ","
											+ sqlNumber(item2[0])
											+ ","
											+ sqlNumber(userInput_porc.getText().toString().trim())
											+ ")";
									String edit = "update numsrestring set porcentaje="
											+ sqlNumber(userInput_porc.getText().toString()
											.trim())
											+ " where sorteo="
											+ sqlNumber((sorteoText.getText().toString().split("-"))[0])
											+ " and numero=" + sqlNumber(item2[0]);
									sqlDatabase_w.execRaw(ins);

									sqlDatabase_w.execRaw(edit);

									refreshList();
								}
							})
					.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog_pcent = alertDialogBuilder_prcn.create();

			alertDialog_pcent.show();
			break;
		// Only updates rows that exist, so a number with no row for this draw stays unblocked.
		case 2:

			TicketDatabase sqlDatabase_w_blo = TicketDatabase.getInstance(getApplicationContext());

			String sor = sorteoText.getText().toString().split("-")[0];
			String edit = "update numsrestring set bloquear='S' where sorteo="
					+ sqlNumber(sor) + " and numero=" + sqlNumber(item2[0]);

			sqlDatabase_w_blo.execRaw(edit);
			refreshList();
			break;

		// Removes every row of this number for the draw, which clears its amount, percentage and
		// block together.
		case 3:

			TicketDatabase sqlDatabase_w_del_sigle = TicketDatabase.getInstance(getApplicationContext());

			String dels = "delete from numsrestring  where sorteo="
					+ sqlNumber(sorteoText.getText().toString().split("-")[0])
					+ " and numero=" + sqlNumber(item2[0]);

			sqlDatabase_w_del_sigle.execRaw(dels);

			refreshList();
			break;
		}
		return true;

	}

	/**
	 * Views must be bound and the draw text set before refreshList, which reads sorteoText.
	 * Without a "sorteo" extra, the key comes from whatever text the layout gives sorteoText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_restring);
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.listView = (ListView) findViewById(R.id.listv_restring);

		this.sorteoText = (TextView) findViewById(R.id.txt_sorteo_restring);

		this.registerForContextMenu(this.listView);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			sorteo = extras.getString("sorteo");
			sorteoText.setText(sorteo);
			ActionBar actionBar = this.getSupportActionBar();
			actionBar.setTitle(sorteo);
		}
		this.refreshList();

	}

	/**
	 * These ids 0 to 3 are the cases switched on in onContextItemSelected, so the two must change
	 * together.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {


		if (v.getId() == R.id.listv_restring) {
			menu.setHeaderTitle("Opciones: ");
			menu.add(0, 0, 0, "Cambiar Monto");
			menu.add(0, 1, 1, "Cambiar Porcentaje");
			menu.add(0, 2, 2, " Bloquear si excede venta");
			menu.add(0, 3, 3, "Eliminar de Restringidos");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater()
				.inflate(R.menu.menu_restringidos, menu);
		return true;
	}

	/**
	 * The bulk screens get the full draw text and split it themselves. Every branch then falls
	 * through to the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.R_procentaje_masivo) {

			Intent intent = new Intent(resta.this, restringidos_masivo_porcent.class);
			intent.putExtra("sorteo", sorteoText.getText().toString());

			startActivity(intent);

		}
		if (id == R.id.R_monto_masivo) {

			Intent intent = new Intent(resta.this, restringidos_masivo_monto.class);
			intent.putExtra("sorteo", sorteoText.getText().toString());

			startActivity(intent);

		}
		if (id == R.id.R_eliminar_todos) {

			TicketDatabase sqlDatabase_II = TicketDatabase.getInstance(getApplicationContext());

			String qq = "delete from numsrestring where sorteo="
					+ sqlNumber((sorteoText.getText().toString()).split("-")[0]);
			sqlDatabase_II.execRaw(qq);

			refreshList();
		}
		// Sets the flag on every existing row of the draw; numbers without a row stay untouched.
		if (id == R.id.R_bloquear_todos) {
			TicketDatabase sqlDatabase_II = TicketDatabase.getInstance(getApplicationContext());
			String qq = "update numsrestring set bloquear='S' where sorteo="
					+ sqlNumber((sorteoText.getText().toString()).split("-")[0]);
			sqlDatabase_II.execRaw(qq);

			refreshList();
		}

		return super.onOptionsItemSelected(item);
	}

}
