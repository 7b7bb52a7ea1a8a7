/*
 * Shows the rows of the tipossorteo table as DrawConfig items in a RecyclerView, and lets the user
 * add a row through a dialog opened by the floating button. The sorteos list is shared: onCreate
 * hands it to SorteoAdapter before loadSorteos fills it, so the adapter reads the rows through
 * that same list object. A new row is written with a raw insert, and then the activity is finished
 * and restarted so the list is rebuilt from the table.
 */
package com.lorradex.numberpos;

import app.adapter.SorteoAdapter;
import app.db.DrawConfig;
import app.db.TicketDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.List;

public class TiposSorteos extends AppCompatActivity {
    RecyclerView recyclerView;
    FloatingActionButton fab;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Backing list shared with the adapter. Only loadSorteos and the OK handler add to it, and
     * nothing in this class removes entries.
     */
    List<DrawConfig> sorteos = new ArrayList<>();

    /**
     * Reads every tipossorteo row into sorteos by column position 0 to 8, so the order of the
     * select list must match the setter calls below. A null hora_bloqueo arrives as the text 'No
     * Definida' through ifnull, so the block time read here is never null.
     */
    private void loadSorteos() {
        Cursor cur = TicketDatabase.getInstance(getApplicationContext()).rawQuery("select id,descripcion,retorno,ifnull(hora_bloqueo,'No Definida'),retornosegundo,retornotercero,estado_sorteo,es_reventado,retornoreven from tipossorteo");
        // moveToFirst returns false on an empty result, so an empty table skips the loop and
        // leaves the list as it was.
        if (cur.moveToFirst()) {

            do {

                DrawConfig sorteo = new DrawConfig();
                sorteo.setId(cur.getInt(0));
                sorteo.setTitle(cur.getString(1));
                sorteo.setFirstReturn(cur.getInt(2));
                sorteo.setBlockTime(cur.getString(3));
                sorteo.setSecondReturn(cur.getInt(4));
                sorteo.setThirdReturn(cur.getInt(5));
                sorteo.setStatus(cur.getString(6));
                sorteo.setReventado(cur.getString(7));
                sorteo.setReventadoReturn(cur.getInt(8));

                sorteos.add(sorteo);

            } while (cur.moveToNext());
            cur.close();
        }
        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos_sorteos);

        recyclerView = (RecyclerView) findViewById(R.id.RV_webservices);
        fab = (FloatingActionButton) findViewById(R.id.btn_agrega);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before loadSorteos runs. Because it holds the same list, the
        // loaded rows are there when the RecyclerView first lays out.
        adapter = new SorteoAdapter(this, sorteos);
        recyclerView.setAdapter(adapter);
        loadSorteos();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                // Inflated without a parent because the dialog supplies the container. The two
                // fields read below come from this view.
                View promptsView = li.inflate(R.layout.dialogocreasorteo, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TiposSorteos.this);
                alertDialogBuilder.setView(promptsView);

                // idWS holds the description text and desWS holds the first return amount, as the
                // setters and the insert below show.
                final EditText idWS = (EditText) promptsView.findViewById(R.id.txt_idWS);
                final EditText desWS = (EditText) promptsView.findViewById(R.id.txt_desWS);

                // Not cancelable, so the dialog closes only through OK or Cancelar.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());

                                        // Both fields must be non-blank after trimming. Otherwise
                                        // only the toast below is shown and nothing is written.
                                        if (!desWS.getText().toString().trim().equals("") && !idWS.getText().toString().trim().equals("")) {

                                            DrawConfig sorteo = new DrawConfig();
                                            sorteo.setTitle(idWS.getText().toString());
                                            // A value that is not an integer, such as "12.5" or
                                            // "abc", ends the handler here with a toast before
                                            // anything is inserted.
                                            try {
                                                sorteo.setFirstReturn(Integer.parseInt(desWS.getText().toString().trim()));
                                            } catch (NumberFormatException e) {
                                                Toast.makeText(getApplicationContext(), "Monto Inválido", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            sorteo.setFirstReturn(Integer.parseInt(desWS.getText().toString().trim()));
                                            sorteo.setStatus("A");
                                            sorteo.setReventado("N");

                                            // The new id is worked out inside the insert as the
                                            // highest id plus one, or 1 on an empty table. Single
                                            // quotes in the description are doubled, so text like
                                            // Sorteo 'A' stays one SQL literal. The second and
                                            // third returns start at 0 and the status at 'A'.
                                            db.execRaw("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo) values((Select ifnull(max(id),0)+1 id from tipossorteo),'"+idWS.getText().toString().replace("'", "''")+"',"+desWS.getText().toString()+",0,0,'A')");

                                            // The in-memory item has no id. It is only
                                            // short-lived, because the restart below reloads the
                                            // list from the table.
                                            sorteos.add(sorteo);
                                            adapter.notifyDataSetChanged();
                                            // finish followed by startActivity with the same
                                            // intent reopens this screen, so loadSorteos runs
                                            // again on the new instance.
                                            finish();
                                            startActivity(getIntent());
                                        } else {
                                            Toast.makeText(getApplicationContext(), "La Descripción o retorno No Puede Estar en Blanco", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Closes the dialog without writing anything.
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
}
