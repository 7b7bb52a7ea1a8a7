/*
 * Lists the rows of the webservices table in a RecyclerView and adds new rows from a dialog opened
 * by the floating button. WebserviceAdapter receives webServicesList before loadWebServices fills
 * it, so both work on the same list instance. A new row is written with a raw insert, and then the
 * activity is finished and restarted so the displayed list is rebuilt from the table.
 */
package com.lorradex.numberpos;

import app.adapter.WebserviceAdapter;
import app.db.TicketDatabase;
import app.db.Webservice;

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

public class WebServices extends AppCompatActivity {
    RecyclerView recyclerView;
    FloatingActionButton fab;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    List<Webservice> webServicesList = new ArrayList<>();

    /**
     * Copies id and descripcion from every row into webServicesList, reading the id as a string.
     * On an empty table moveToFirst returns false and the list stays empty.
     */
    private void loadWebServices() {
        Cursor cur = TicketDatabase.getInstance(getApplicationContext()).rawQuery("select id,descripcion from webservices");
        if (cur.moveToFirst()) {

            do {

                Webservice ws = new Webservice();
                ws.setId(cur.getString(0));
                ws.setDescription(cur.getString(1));

                webServicesList.add(ws);

            } while (cur.moveToNext());
            cur.close();
        }
        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webservices);

        recyclerView = (RecyclerView) findViewById(R.id.RV_webservices);
        fab = (FloatingActionButton) findViewById(R.id.btn_agrega);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Attached before loading, so the rows added by loadWebServices are present when the list
        // is first drawn.
        adapter = new WebserviceAdapter(this, webServicesList);
        recyclerView.setAdapter(adapter);
        loadWebServices();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View promptsView = li.inflate(R.layout.dialogocreawebservices, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebServices.this);
                alertDialogBuilder.setView(promptsView);

                // The only input: the description text of the new entry. Input that is blank after
                // trimming is rejected below with a toast.
                final EditText desWS = (EditText) promptsView.findViewById(R.id.txt_desWS);

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());

                                        if (!desWS.getText().toString().trim().equals("")) {

                                            Webservice ws = new Webservice();
                                            // The in-memory id comes from its own max-plus-one
                                            // query, and the insert below repeats the same
                                            // subquery. So both give the same number: 4 when the
                                            // highest id is 3, or 1 on an empty table.
                                            ws.setId(db.queryScalar("Select ifnull(max(id),0)+1  from webservices"));
                                            ws.setDescription(desWS.getText().toString());

                                            // Single quotes in the description are doubled so the
                                            // text stays one SQL string literal.
                                            db.execRaw("insert into webservices(id,descripcion) values((Select ifnull(max(id),0)+1 id from webservices),'"+desWS.getText().toString().replace("'", "''")+"')");

                                            webServicesList.add(ws);
                                            adapter.notifyDataSetChanged();
                                            // Restarting with the same intent reloads the list
                                            // from the table on the new instance.
                                            finish();
                                            startActivity(getIntent());
                                        } else {
                                            Toast.makeText(getApplicationContext(), "La Dirección NO Puede Estar en Blanco", Toast.LENGTH_LONG).show();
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
