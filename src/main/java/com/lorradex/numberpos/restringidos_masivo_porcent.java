/*
 * Bulk screen that sets one percentage on any chosen numbers 0 to 99 for the draw given in the
 * "sorteo" extra. After rows are checked, either by hand or with the select-all item, and a value
 * is typed, save replaces each checked number's rows with one row carrying that percentage. It
 * then goes back to resta with the draw text unchanged, and resta shows the new labels.
 */
package com.lorradex.numberpos;

import app.db.TicketDatabase;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.List;

public class restringidos_masivo_porcent extends AppCompatActivity {

	ListView listView;
	TextView sorteoText;
	Button guardarButton;
	EditText porcentajeInput;
	String sorteo = "";

	/**
	 * Escapes and casts values to NUMERIC, matching the comparisons resta makes.
	 */
	private static String sqlNumber(String value) {
		return "CAST(" + DatabaseUtils.sqlEscapeString(value) + " AS NUMERIC)";
	}


	/**
	 * The label of each row is its number, which the save loop reads back as numero.
	 */
	private void populateList() {


		List<String> listItems = new ArrayList<String>();
		for (int temp = 0; temp <= 99; temp++) {
			listItems.add(String.valueOf(temp));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, listItems);

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		// With multiple choice, getCheckedItemPositions reports every ticked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_restring_masi_porcen);
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.listView = (ListView) findViewById(R.id.listv_restring);

		this.sorteoText = (TextView) findViewById(R.id.txt_sorteo_restring);
		this.guardarButton = (Button) findViewById(R.id.btn_guardar_restring);
		this.porcentajeInput = (EditText) findViewById(R.id.txt_porc_restring);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			sorteo = extras.getString("sorteo");
			sorteoText.setText(sorteo);
		}
		this.populateList();
		this.guardarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Blank input and zero, however written ("0", "00", "0.0"), are rejected.
				if (!porcentajeInput.getText().toString().trim().equals("")
						&& !porcentajeInput.getText().toString().trim().matches(
								"0*\\.?0*")) {

					// Text before the first '-' of the draw label is the key, as in resta.
					String sort = (sorteoText.getText().toString().split("-"))[0];
					SparseBooleanArray sparseBooleanArray = listView
							.getCheckedItemPositions();

					TicketDatabase sqlDatabase = TicketDatabase.getInstance(getApplicationContext());

					int count = listView.getCount();

					for (int i = 0; i < count; i++) {

						// Unticked and never-touched positions read as false.
						if (sparseBooleanArray.get(i)) {
							// After this delete and the insert below, the number has a single row
							// with only draw, number and percentage. Its earlier amount and block
							// flag are not kept.
							String q_dls = "delete from numsrestring where sorteo="
									+ sqlNumber(sort)
									+ " and numero="
									+ sqlNumber(listView.getAdapter().getItem(i)
											.toString());

							sqlDatabase.execRaw(q_dls);
							String q_ins = "insert into numsrestring(sorteo,numero,porcentaje) values("
									+ sqlNumber(sort)
									+ ","
									+ sqlNumber(listView.getAdapter().getItem(i)
											.toString())
									+ "," + sqlNumber(porcentajeInput.getText().toString()) + ")";

							sqlDatabase.execRaw(q_ins);

						}
					}

					Toast.makeText(getApplicationContext(),
							"Se Guardaron los Cambios", Toast.LENGTH_LONG)
							.show();

					// Returning with CLEAR_TOP removes this screen above resta, which restarts
					// with the draw text and reloads.
					Intent intent = new Intent(
							restringidos_masivo_porcent.this,
							resta.class);
					intent.putExtra("sorteo", sorteoText.getText().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);

				} else {
					// Blank or zero percentage leaves the table unchanged.
					Toast.makeText(getApplicationContext(),
							"El porcentaje no puede ser nulo ni 0",
							Toast.LENGTH_SHORT).show();

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(
				R.menu.menu_aplica_masi_restring, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Ticks every row, so saving covers all 100 numbers.
		if (id == R.id.R_selec_todos) {


			int count = listView.getCount();
			if (count > 0) {
				for (int i = 0; i< count; i++) {
					listView.setItemChecked(i, true);
				}

			}

		}

		return super.onOptionsItemSelected(item);
	}



}
