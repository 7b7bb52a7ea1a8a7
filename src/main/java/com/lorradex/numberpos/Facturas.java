/*
 * Lists every saved ticket, newest first, for the user to act on. loadFacturas joins each header
 * with its draw type and adds one entry per ticket to facturas, the list InvoiceAdapter was given
 * in onCreate. Each entry is labelled with the ticket id and the draw name, and carries the
 * client, amount, status and condition. The entry's id is kept as text, which is what the row
 * actions receive through the adapter.
 */
package com.lorradex.numberpos;

import app.adapter.InvoiceAdapter;
import app.db.DrawResult;
import app.db.TicketDatabase;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket list, newest first; each row offers copy, annul, condition, reprint and image through
 * InvoiceAdapter.
 */
public class Facturas extends AppCompatActivity {
    RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    List<DrawResult> facturas = new ArrayList<>();

    private void loadFacturas() {
        // The inner join with tipossorteo leaves out tickets whose draw type row no longer exists.
        // Ordering by id descending puts the newest first.
        Cursor cur = TicketDatabase.getInstance(getApplicationContext()).rawQuery("select enc.id,tipo.descripcion,enc.cliente,enc.monto,enc.estado,enc.condicion from ventatiemposenc enc,tipossorteo tipo where enc.tiposorteo=tipo.id order by enc.id desc");
        while (cur.moveToNext()) {
            DrawResult factura = new DrawResult();
            // Reads like "Factura: 12 Noche", the ticket id followed by the draw name.
            factura.setLabel("Factura: " + cur.getString(0) + " " + cur.getString(1));
            factura.setClient(cur.getString(2));
            factura.setAmount(cur.getString(3));
            factura.setStatus(cur.getString(4));
            factura.setCondition(cur.getString(5));
            factura.setId(cur.getString(0));
            facturas.add(factura);
        }
        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facturas);

        recyclerView = (RecyclerView) findViewById(R.id.RV_facturas);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InvoiceAdapter(this, facturas);
        recyclerView.setAdapter(adapter);
        // Rows are added to the list the adapter already holds, after it is attached to the view.
        loadFacturas();
    }
}
