/*
 * Shows the sales of one draw type on one date, summed per number, and turns that list into
 * printed tickets, Excel and TXT files, QR screens, an image screen or an upload to a web service.
 * The spinner, the date field, the banker checkbox and the banker amount each call cargarVentas,
 * which refills the shared lineas list that the RecyclerView adapter displays. Every output action
 * reads lineas as last loaded, without querying the sales again, so what it produces matches the
 * list on screen. When the selected draw has es_reventado 'S', most actions first ask which amount
 * column to use, and the tag 'monto', 'montoreven' or 'ambos' is passed down to choose columns and
 * layout. Printing and upload run in AsyncTasks that return a status code or message for the UI
 * thread to show.
 */
package com.lorradex.numberpos;

import app.db.NumberItem;
import app.db.TicketDatabase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.printing.BluetoothPrinter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.adapter.VentaAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposaj.R;

import reports.AppConfig;
import reports.TxtWriter;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jxl.write.WriteException;

/**
 * Activity whose working state is the loaded sales list plus the spinner and date selection; every
 * handler below reads those views at click time instead of caching them.
 */
public class ReporteVentas extends AppCompatActivity {

    /**
     * Held as the generic adapter type; cargarVentas calls notifyDataSetChanged on it after
     * refilling lineas.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    FloatingActionButton excelButton,   printButton, imagenButton,sendButton,qrButton,qrHexButton,
            txtButton,twoColumnsButton;
    ImageButton dateButton;
    EditText fechaText;
    RecyclerView jugadasList;
    TextView totalVentasView,registrosLabel;
    Spinner sorteoSpinner;
    /**
     * The one list shared by VentaAdapter, cargarVentas and every report path; it is cleared and
     * refilled in place and never reassigned after being passed to the adapter in onCreate. Each
     * item holds a zero-padded number and the summed monto and montoreven as integer text.
     */
    List<NumberItem> lineas = new ArrayList<>();
    EditText montoBanqueroText;
    /**
     * negocio is overwritten by generarQR; sorteoSeleccionado holds the spinner text, in the form
     * 'id-descripcion', from the last action that read it.
     */
    String negocio="",sorteoSeleccionado="";
    /**
     * One printer object is shared by both print tasks; each task connects, prints and disconnects
     * inside its own doInBackground.
     */
    BluetoothPrinter printer =new BluetoothPrinter();
    AppConfig excelWriter=new AppConfig();
    CheckBox retornoCheckBox;
    /**
     * Set from a caught exception inside a print task and appended to the 'error_ef' toast in
     * mostrarResultadoImpresion.
     */
    String errorMessage="";
    TxtWriter txtWriter=new TxtWriter();
    /**
     * Supplies the initial date for both the date field and the picker; onDateSet writes only to
     * fechaText and does not move this calendar, so the picker's starting date comes from here.
     */
    Calendar calendar=Calendar.getInstance();

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1111 is the value the date button passes to showDialog; any other id yields null.
        // Through the showDialog API the dialog is built once per id and reused on later calls.
        switch (id) {
            case 1111:
                int mYear= calendar.get(Calendar.YEAR);
                int mDay=calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth=calendar.get(Calendar.MONTH);
                // DatePickerDialog takes the zero-based Calendar month as is, so no adjustment is
                // needed on the way in.
                return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
            default:
                break;
        }
        return null;
    }

    /**
     * Converts the picked date into the dd-MM-yyyy text that the sales query compares against
     * strftime('%d-%m-%Y', fechadesorteo); the same shape is split on '-' by the upload task,
     * generarQRHex and the file names, so all of them depend on this format.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String dia="",mes="",anio="";
            // The picker reports January as 0, so one is added before formatting.
            month=month+1;
            anio=String.valueOf(year);

            // A single-digit month gets a leading zero, so 3 becomes '03'; the day below is padded
            // the same way, keeping both fields two digits wide.
            if((String.valueOf(month)).length() == 1) {
                mes = "0"+String.valueOf(month) ;
            }
            else
                mes=String.valueOf(month) ;

            if((String.valueOf(dayOfMonth)).length() == 1) {
                dia = "0" +String.valueOf(dayOfMonth) ;
            }
            else
                dia=String.valueOf(dayOfMonth) ;

            // Setting the text fires the TextWatcher registered in onCreate, which reloads the
            // list for the new date.
            fechaText.setText(dia+"-"+mes+"-"+anio );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__ventas);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before any view lookups; the rest of onCreate wires
        // views, fills the spinner and attaches listeners.
        setSupportActionBar(toolBar);
        excelButton = (FloatingActionButton) findViewById(R.id.btn_Excel_RV);
        sendButton = (FloatingActionButton) findViewById(R.id.btnEnvio_RV);
        qrButton = (FloatingActionButton) findViewById(R.id.btnQR_RV);
        qrHexButton = (FloatingActionButton) findViewById(R.id.btnQR_RV_Beli);
        printButton = (FloatingActionButton) findViewById(R.id.btnimprimir_RV);
        imagenButton=(FloatingActionButton) findViewById(R.id.btnImagen_RV);
        txtButton=(FloatingActionButton) findViewById(R.id.btnTxt_RV);
        twoColumnsButton=(FloatingActionButton) findViewById(R.id.btndos_cols_RV);
        fechaText=(EditText)findViewById(R.id.txtfecha_RV);
        jugadasList= (RecyclerView)findViewById(R.id.RVjugadas_RV);
        sorteoSpinner=(Spinner)findViewById(R.id.spnrtiposorteo_RV);
        dateButton=(ImageButton)findViewById(R.id.btncambiafecha_RV);
        totalVentasView=(TextView)findViewById(R.id.txttotalventas_RV);
        registrosLabel=(TextView)findViewById(R.id.lbl_registros);
        // The banker amount field is found under the txt_fecha id; its visibility is switched by
        // the checkbox listener further down.
        montoBanqueroText=(EditText)findViewById(R.id.txt_fecha);
        retornoCheckBox=(CheckBox)findViewById(R.id.chckbox_cambia_retorno);
        // Disabled so the text changes only through the picker, keeping the dd-MM-yyyy shape the
        // queries and splits rely on.
        fechaText.setEnabled(false);
        // Today's date in the same dd-MM-yyyy form onDateSet produces; it is set before the
        // TextWatcher is attached, so this first setText does not call cargarVentas.
        String dateString= new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
        fechaText.setText(dateString);
        layoutManager=new LinearLayoutManager(this);
        jugadasList.setLayoutManager(layoutManager);
        // lineas is handed to the adapter here and later refilled in place by cargarVentas before
        // notifyDataSetChanged.
        adapter=new VentaAdapter(this,lineas);
        jugadasList.setAdapter(adapter);

        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        // Only draw types with estado_sorteo 'A' are offered; each entry becomes 'id-descripcion',
        // and later code recovers the id with split('-')[0].
        String query="select id,descripcion from tipossorteo where estado_sorteo='A'";
        Cursor c = db.rawQuery(query);

        List<String>  spinnerArray =  new ArrayList<String>();
        // The spinner adapter is attached only when at least one row exists; with no rows the
        // spinner stays empty, and every handler checks getCount()==0 to show a toast instead of
        // reading a selection.
        if (c.moveToFirst()) {
            do {
                spinnerArray.add(c.getInt(0)+"-"+c.getString(1));
            }
            while(c.moveToNext());
            ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,spinnerArray);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sorteoSpinner.setAdapter(adaptador);
        }
        c.close();

        // Plain QR flow: when the chosen draw type has es_reventado 'S' the user picks the monto
        // or the montoreven column; any other value goes straight to the monto column.
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                }
                else {
                    TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                    sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                    // The leading id of 'id-descripcion' picks the draw row whose es_reventado
                    // flag decides whether a column choice is offered.
                    String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                    String esReventa = "";
                    esReventa = db.queryScalar(query);
                    // Only the exact value 'S' opens the choice dialog; the dialog is cancelable,
                    // and dismissing it produces no report.
                    if(esReventa.equals("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                        builder.setMessage("Que Reporte Desea Crear?")
                                .setCancelable(true)
                                .setPositiveButton("Crear QR Ventas",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                generarQR("monto");
                                            }
                                        }).setNegativeButton("Crear QR Reventados",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        generarQR("montoreven");
                                    }
                                }); builder.show();
                    }
                    else {
                        generarQR("monto");
                    }
                }
            }
        });
        // Same choice as the plain QR button, but the result goes to generarQRHex, which encodes
        // every number from 00 to 99 as hex.
        qrHexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                }
                else {
                    TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                    sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                    String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                    String esReventa = "";
                    esReventa = db.queryScalar(query);
                    if(esReventa.equals("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                        builder.setMessage("Que Reporte Desea Crear?")
                                .setCancelable(true)
                                .setPositiveButton("Crear QR Ventas",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                generarQRHex("monto");
                                            }
                                        }).setNegativeButton("Crear QR Reventados",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        generarQRHex("montoreven");
                                    }
                                }); builder.show();
                    }
                    else {
                        generarQRHex("monto");
                    }
                }
            }
        });
        // Sold-lines print: PrintReportTask prints only the numbers present in lineas. For
        // reventado draws a third option, 'ambos', prints monto and montoreven side by side.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if(sorteoSpinner.getCount()==0){
                        Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                    }
                    else {
                        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                        sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                        String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                        String esReventa = "";
                        esReventa = db.queryScalar(query);
                        // Each dialog button starts its own task with the spinner text, the date
                        // text and the column tag as its three parameters, in that order.
                        if(esReventa.equals("S")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                            builder.setMessage("Que Desea Imprimir?")
                                    .setCancelable(true)
                                    .setPositiveButton("Ventas",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // A new task instance is created per click because
                                                    // an AsyncTask can be executed only once.
                                                    PrintReportTask printTask=new  PrintReportTask();
                                                    printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"monto");
                                                }
                                            }).setNegativeButton("Reventados",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            PrintReportTask printTask=new  PrintReportTask();
                                            printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"montoreven");
                                        }
                                    }).setNeutralButton("Ambos",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            PrintReportTask printTask=new  PrintReportTask();
                                            printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"ambos");
                                        }
                                    });
                            builder.show();
                        }
                        else {
                            // Draws without reventado print the monto column directly, with no
                            // dialog.
                            PrintReportTask printTask=new  PrintReportTask();
                            printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"monto");
                        }
                    }
            }
        });
        // Grid print: PrintGridTask prints every number from 00 to 99, with zero where nothing was
        // sold, and offers the same three choices as the sold-lines print.
        twoColumnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                }
                else {
                    TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                    sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                    String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                    String esReventa = "";
                    esReventa = db.queryScalar(query);
                    if(esReventa.equals("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                        builder.setMessage("Que Desea Imprimir?")
                                .setCancelable(true)
                                .setPositiveButton("Ventas",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                PrintGridTask printTask=new  PrintGridTask();
                                                printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"monto");
                                            }
                                        }).setNegativeButton("Reventados",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        PrintGridTask printTask=new  PrintGridTask();
                                        printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"montoreven");
                                    }
                                }).setNeutralButton("Ambos",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        PrintGridTask printTask=new  PrintGridTask();
                                        printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"ambos");
                                    }
                                });
                        builder.show();
                    }
                    else {
                        PrintGridTask printTask=new  PrintGridTask();
                        printTask.execute(sorteoSpinner.getSelectedItem().toString(),fechaText.getText().toString(),"monto");
                    }
                }
            }
        });
        // Excel export offers only the two single-column choices; exportarExcel chooses the amount
        // column from the tag.
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                    return;
                }
                TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                String esReventa = "";
                esReventa = db.queryScalar(query);
                if(esReventa.equals("S")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                    builder.setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear Excel Ventas",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            exportarExcel("monto");
                                        }
                                    }).setNegativeButton("Crear Excel Reventados",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    exportarExcel("montoreven");
                                }
                            }); builder.show();
                }
                else {
                    exportarExcel("monto");
                }
            }
        });
        // TXT export passes the tag unchanged to exportarTxt, which hands it to TxtWriter along
        // with the whole lineas list.
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                    return;
                }
                TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                String esReventa = "";
                esReventa = db.queryScalar(query);
                if(esReventa.equals("S")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                    builder.setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear TXT Ventas",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            exportarTxt("monto");
                                        }
                                    }).setNegativeButton("Crear TXT Reventados",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    exportarTxt("montoreven");
                                }
                            }); builder.show();
                }
                else {
                    exportarTxt("monto");
                }

            }
        });
        // The image flow also offers 'ambos'; crearImagen builds three text columns from the tag
        // and passes them to another activity.
        imagenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                    return;
                }
                TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
                String query = "Select  es_reventado  from tipossorteo where id=" + sorteoSeleccionado.split("-")[0];
                String esReventa = "";
                esReventa = db.queryScalar(query);
                if(esReventa.equals("S")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReporteVentas.this);
                    builder.setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear Imagen Ventas",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            crearImagen("monto");
                                        }
                                    }).setNegativeButton("Crear Imagen Reventados",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    crearImagen("montoreven");
                                }
                            }).setNeutralButton("Ambos",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    crearImagen("ambos");
                                }
                            }); builder.show();
                }
                else {
                    crearImagen("monto");
                }
            }
        });
        // Upload needs no column choice because each item's monto and montoreven are sent
        // together. The spinner text is split on '-', so a draw name containing a dash is sent
        // only up to that dash.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                }
                else {
                    String[] tipo_nombre = sorteoSpinner.getSelectedItem().toString().split("-");
                    String tipo = tipo_nombre[0];
                    String nombreSorteo = tipo_nombre[1];
                    String fecha = fechaText.getText().toString();
                    // Parameters reach doInBackground as draw id, dd-MM-yyyy date and draw name,
                    // in that order.
                    new SendToServerTask().execute(tipo, fecha, nombreSorteo);
                }
            }
        });

        // Selecting a draw type reloads the list for that type and the current date.
        sorteoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cargarVentas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fires on every change to the date text, which only the picker makes, and reloads the
        // list.
        fechaText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cargarVentas();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1111);
            }
        });
        retornoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                {
                    // Checking shows the amount field and fills it from the monto_banquero
                    // setting. That setText fires the amount field's TextWatcher, so a check
                    // reloads the list twice: once there and once at the end of this handler.
                    if(isChecked==true){
                        montoBanqueroText.setVisibility(View.VISIBLE);
                        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                        // ifnull supplies '75' when the stored parametros value is NULL.
                        String query = "Select  ifnull(parametros,'75')  from configuracion where descripcion='monto_banquero'";
                        String retornoPredeterminado = db.queryScalar(query);
                        montoBanqueroText.setText(retornoPredeterminado);
                    }
                    // Unchecking only hides the field; cargarVentas then ignores its value because
                    // scaling also requires the box to be checked.
                    if(isChecked==false){
                        montoBanqueroText.setVisibility(View.INVISIBLE);
                    }
                    cargarVentas();
                }
            }
        });
        // Each keystroke in the banker amount reloads the list; text that fails the
        // positive-integer check in cargarVentas falls back to the unscaled query.
        montoBanqueroText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cargarVentas();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Rebuilds lineas for the selected draw id and the date text, one row per number, with the
     * summed monto and montoreven of tickets in estado 'V'. It then updates the record-count label
     * and the total label and notifies the adapter. It runs on the UI thread after every
     * selection, date, checkbox and amount change.
     */
    private void cargarVentas(){
        if(sorteoSpinner.getCount()==0){
            Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
        }
        else {
            // Cleared before querying, so an empty result leaves an empty list instead of the
            // previous selection's lines.
            lineas.clear();
            TicketDatabase ventasDB = TicketDatabase.getInstance(getApplicationContext());
            String query = "Select  ifnull(parametros,'si')  from configuracion where descripcion='redonventas'";

            ventasDB.queryScalar(query);
            // The total is a Double, so it shows with a decimal part: lines totalling 1200 display
            // as 1200.0 after the colón sign.
            Double total = Double.valueOf(0);
            Cursor c;

            String[] tipo_nombre = sorteoSpinner.getSelectedItem().toString().split("-");
            String tipoSorteo = tipo_nombre[0];

            String[] montoBanquero=null;
            // Scaling applies only when the box is checked and the trimmed text matches
            // 0*[1-9][0-9]*: '075' passes, while '0', '' and '7.5' do not. The amount is then
            // bound as the query's single ? parameter.
            if(montoBanqueroText.getText().toString().trim().matches("0*[1-9][0-9]*")&&retornoCheckBox.isChecked()){
                // amounts are rescaled by the draw's payout over the entered banker amount, a whole number above 0
                montoBanquero=new String[]{montoBanqueroText.getText().toString().trim()};
                // Only monto is rescaled; montoreven stays as summed. With retorno 90, banker 75
                // and a sum of 1000, the result is 1000*(90/75.0)=1200, rounded and cast to
                // INTEGER so Integer.parseInt below accepts it. The CAST to FLOAT stops the
                // division from truncating as integer division.
                query = "SELECT fechadesorteo,tipo.descripcion,numero,CAST(round((sum(det.monto)*(tipo.retorno/CAST(? AS FLOAT))),0) AS INTEGER)  monto," +
                        "sum(det.montoreven) montoreven " +
                        "FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo " +
                        "where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',enc.fechadesorteo)='" + fechaText.getText().toString() + "' " +
                        "and enc.tiposorteo="+tipoSorteo+" group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc";
            }
            else{
                // Unscaled path: same grouping with raw sums. The selection args stay null here
                // because this query has no placeholder.
                query = "SELECT fechadesorteo,tipo.descripcion,numero,sum(det.monto) monto,sum(det.montoreven) montoreven  " +
                        "FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo " +
                        "where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',enc.fechadesorteo)='" + fechaText.getText().toString() + "' " +
                        "and enc.tiposorteo =" + tipoSorteo+" group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc";
            }
            c = ventasDB.getReadableDatabase().rawQuery(query, montoBanquero);

            if (c.moveToFirst()) {
                do {
                    // Columns are read by position, 2 numero, 3 monto and 4 montoreven, matching
                    // both SELECT lists above.
                    String monto=c.getString(3);
                    String numero = c.getString(2);
                    String montoreven=c.getString(4);
                    // Single-digit numbers are padded, so 7 becomes '07'; the print and QR code
                    // later re-parse this text with Integer.parseInt.
                    if (numero.length() == 1) {
                        numero = "0" + numero;
                    }
                    NumberItem item = new NumberItem();
                    item.setNumero(numero);
                    item.setMonto(monto);
                    item.setMontoReven(montoreven);
                    lineas.add(item);
                    // Both columns feed the on-screen total: monto 1000 plus montoreven 200 adds
                    // 1200.
                    total += Integer.parseInt(montoreven)+Integer.parseInt(monto);
                } while (c.moveToNext());
            }
            // The label shows the row count, which is the number of distinct numbers sold, or 'sin
            // Datos' when there are none.
            if(c.getCount()==0){
                registrosLabel.setText("sin Datos");
            }
            else {
                registrosLabel.setText(String.valueOf(c.getCount())+" registros");
            }
            c.close();
            totalVentasView.setText("Total de Ventas: " + "\u20A1" + total);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Prints a ticket over Bluetooth listing only the numbers in lineas, laid out in columns.
     * doInBackground returns 'ok' or an error code: 'error_ba' when no paired printer is found,
     * 'error_ei' when connecting fails, and 'error_ef' on any exception. onPostExecute passes the
     * code to mostrarResultadoImpresion on the UI thread.
     */
    class PrintReportTask extends AsyncTask<String, String, String> {
        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute; it is not
         * cancelable, so the screen stays blocked until the task ends.
         */
        ProgressDialog progressDialog=new ProgressDialog(ReporteVentas.this);
        String sorteo,fecha,tipo;

        @Override
        protected String doInBackground(String... params) {
            sorteo=params[0];
            fecha=params[1];
            tipo=params[2];
            try {
                // findPairedDevice is checked before connect, and their failures map to different
                // codes, so this order decides which message the user sees.
                if(printer.findPairedDevice(ReporteVentas.this)){
                if(printer.connect(ReporteVentas.this)) {
                    TicketDatabase base = TicketDatabase.getInstance(getApplicationContext());
                    String query = "Select  parametros  from configuracion where descripcion='negocio'";
                    String negocio = base.queryScalar(query);
                    query = "Select retorno from tipossorteo  where id=" + sorteo.split("-")[0];
                    // The draw's payouts for the monto and reventado columns are read here and
                    // used only on the 'ambos' ticket's Pagamos line.
                    String pagoM = base.queryScalar(query);
                    query = "Select retornoreven from tipossorteo  where id=" + sorteo.split("-")[0];
                    String pagoR = base.queryScalar(query);
                    query = "Select  parametros  from configuracion where descripcion='nuevalinea'";
                    String nuevaLinea = base.queryScalar(query);
                    // Line endings default to a bare carriage return, and the 'nuevalinea' setting
                    // 'nueva' switches them to a line feed; every ticket line uses this value.
                    String newLine="\r";
                    if(nuevaLinea.equals("nueva")){
                        newLine="\n";
                    }
                    query = "Select  parametros  from configuracion where descripcion='tipo_impresora'";
                    String tipoImpresora=base.queryScalar(query);
                    String separador1="------------------------------------------------";
                    String separador2="================================================";
                    // The '58mm' setting swaps in shorter separators for the narrower paper; any
                    // other value keeps the long ones.
                    if(tipoImpresora.equals("58mm")){
                        separador1="--------------------------------";
                        separador2="================================";
                    }
                    String tiquete = "" + separador1;
                    tiquete += negocio+newLine;
                    tiquete += separador1+newLine;
                    tiquete += "REPORTE DE VENTAS"+newLine;
                    tiquete += "SORTEO: " + sorteo+newLine;
                    tiquete += "FECHA: " + fecha+newLine;
                    tiquete += "HORA DE CORTE: " + new SimpleDateFormat("h:mm a", Locale.US).format(new Date())+newLine;
                    tiquete += separador2 + newLine;


                    // 'ambos' prints two columns of number, monto and montoreven, followed by
                    // separate M and R totals, the combined total and the payout line.
                    if(tipo.equals("ambos")){
                        String tituloColumnas="Nu   Monto   R  Nu   Monto   R";
                        tiquete+=tituloColumnas+newLine;
                        int margen;
                        // margen is the row count, ceil(n/2): 7 lines give 4 rows, with items 0-3
                        // in the left column and 4-6 in the right.
                        if(lineas.size()%2==0){
                            margen=lineas.size()/2;
                        }
                        else {
                            margen=lineas.size()/2+1;
                        }
                        String[] columna1=new String[margen];
                        String[] columna2=new String[margen];
                        int numLineasCol1 = 0;
                        int numLineasCol2 = 0;
                        int montoVentasM=0,montoVentasR=0,total=0;
                        if (!lineas.isEmpty()) {
                            int posicion=0;
                            for (NumberItem item : lineas) {
                                if(posicion < margen) {
                                    // Cell layout is a two-digit number and a space, then each
                                    // amount right-aligned by espacios. For monto '250' espacios
                                    // adds three spaces, and for montoreven '0' it adds five.
                                    columna1[posicion]=String.format("%02d", Integer.parseInt(item.getNumero()))+" "+espacios(item.getMonto(),5)+item.getMonto()
                                            +espacios(item.getMontoReven(),5)+item.getMontoReven()+"|";
                                    numLineasCol1++;
                                }
                                if(posicion>=margen&&posicion<(margen*2)){
                                    columna2[posicion-margen]=String.format("%02d", Integer.parseInt(item.getNumero()))+" "+espacios(item.getMonto(),5)+item.getMonto()
                                    +espacios(item.getMontoReven(),5)+item.getMontoReven()+"|";
                                    numLineasCol2++;
                                }
                                total=total+Integer.parseInt(item.getMontoReven())+Integer.parseInt(item.getMonto());
                                montoVentasM=montoVentasM+Integer.parseInt(item.getMonto());
                                montoVentasR=montoVentasR+Integer.parseInt(item.getMontoReven());
                                posicion++;
                            }
                            for(int x=0;x<=margen-1;x++){
                                // A row without a right-hand item gets espacios("", 9), which is
                                // ten spaces, in place of the second cell.
                                tiquete+=(columna1[x]!=null?columna1[x]:"")+(columna2[x]!=null?columna2[x]:espacios("", 9))+newLine;
                            }
                        }

                        tiquete+=separador2+newLine;
                        tiquete+="TOTAL DE LINEAS: "+formatearEntero(String.valueOf(numLineasCol1+numLineasCol2))+newLine;
                        tiquete+="M: "+formatearEntero(String.valueOf(montoVentasM))+newLine;
                        tiquete+="R: "+formatearEntero(String.valueOf(montoVentasR))+newLine;
                        tiquete+="TOTAL DE VENTAS: "+formatearEntero(String.valueOf(total))+newLine;
                        tiquete+="Pagamos: M" + pagoM + " R" + pagoR + newLine;
                        tiquete+= "             "+newLine;
                        tiquete+= "             "+newLine;
                        tiquete+= "             "+newLine;
                        // After printTextAndClose the shared printer is disconnected, and the task
                        // reports 'ok'.
                        printer.printTextAndClose(tiquete,ReporteVentas.this);
                        printer.disconnect();
                        return "ok";
                    }
                    else {
                        // Three-column layout with margen = ceil(n/3): 10 lines give 4 rows,
                        // holding items 0-3, 4-7 and 8-9.
                        int margen;
                        if(lineas.size()%3==0){
                            margen=lineas.size()/3;
                        }
                        else {
                            margen=lineas.size()/3+1;
                        }
                        String[] columna1=new String[margen];
                        String[] columna2=new String[margen];
                        String[] columna3=new String[margen];
                        int numLineas = 0;
                        int montoVentas=0;
                        if (!lineas.isEmpty()) {
                            int posicion=0;
                            for (NumberItem item : lineas) {
                                String montoLinea=item.getMonto();
                                boolean imprimir=true;
                                if(tipo.equals("montoreven")){
                                    montoLinea=item.getMontoReven();
                                    // a line without reventado keeps its slot but stays blank
                                    imprimir=Integer.parseInt(montoLinea)>0;
                                }
                                if(imprimir) {
                                    if(posicion < margen) {
                                        // For amount '250' the cell is '05', a space, then three
                                        // spaces from espacios("250|",6), then '250|', so every
                                        // cell of a column ends at the same position.
                                        columna1[posicion]=String.format("%02d", Integer.parseInt(item.getNumero()))+" "+espacios(montoLinea+"|",6)+montoLinea+"|";
                                    }
                                    if(posicion>=margen&&posicion<(margen*2)){
                                        columna2[posicion-margen]=String.format("%02d", Integer.parseInt(item.getNumero()))+" "+espacios(montoLinea+"|", 6)+montoLinea+"|";
                                    }
                                    if(posicion>=(margen*2)){
                                        columna3[posicion-(margen*2)]=String.format("%02d", Integer.parseInt(item.getNumero()))+" "+espacios(montoLinea+"|", 6)+montoLinea+"|";
                                    }
                                    // The total adds only printed amounts, while numLineas counts
                                    // every item, printed or not.
                                    montoVentas=montoVentas+Integer.parseInt(montoLinea);
                                }
                                numLineas++;
                                posicion++;
                            }
                            for(int x=0;x<=margen-1;x++){
                                // Missing cells in the first two columns add nothing; a missing
                                // third cell adds ten spaces.
                                tiquete+=(columna1[x]!=null?columna1[x]:"")+(columna2[x]!=null?columna2[x]:"")+(columna3[x]!=null?columna3[x]:espacios("", 9))+newLine;
                            }
                        }
                        tiquete+=separador2+newLine;
                        tiquete+="TOTAL DE LINEAS: "+formatearEntero(String.valueOf(numLineas))+newLine;
                        tiquete+="TOTAL DE VENTAS: "+formatearEntero(String.valueOf(montoVentas))+newLine;
                        tiquete+= "             "+newLine;
                        tiquete+= "             "+newLine;
                        tiquete+= "             "+newLine;
                        printer.printTextAndClose(tiquete, ReporteVentas.this);
                        printer.disconnect();
                        return "ok";
                    }
                }
                else {
                    return "error_ei";
                }
                }
                else {
                    return "error_ba";
                }
            }
            catch (Exception e) {
                // Any failure disconnects the printer, keeps the message for the toast and reports
                // 'error_ef'.
                printer.disconnect();
                errorMessage=e.getMessage();
                Log.e("error en impresion2 ", errorMessage);
                e.printStackTrace();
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
            progressDialog.dismiss();
            Log.e("onPostExecute=" , "" + result);
            // The status code becomes a toast; see mostrarResultadoImpresion.
            mostrarResultadoImpresion(result);
        }
    }
    /**
     * Prints the full 00 to 99 grid whatever was sold, looking each amount up in lineas through
     * obtenerMonto. It returns the same status codes as PrintReportTask. It sends the text with
     * printText and disconnects after a three-second pause.
     */
    class PrintGridTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog=new ProgressDialog(ReporteVentas.this);
        String sorteo,fecha,tipo;
        @Override
        protected String doInBackground(String... params) {
            sorteo=params[0];
            fecha=params[1];
            tipo=params[2];

            try {
                if(printer.findPairedDevice(ReporteVentas.this)){
                if(printer.connect(ReporteVentas.this)) {
                    TicketDatabase base = TicketDatabase.getInstance(getApplicationContext());
                    String query = "Select  parametros  from configuracion where descripcion='negocio'";
                    String negocio = base.queryScalar(query);
                    query = "Select  parametros  from configuracion where descripcion='nuevalinea'";
                    String nuevaLinea = base.queryScalar(query);
                    String newLine="\r";
                    if(nuevaLinea.equals("nueva")){
                        newLine="\n";
                    }
                    query = "Select  parametros  from configuracion where descripcion='tipo_impresora'";
                    String tipoImpresora=base.queryScalar(query);

                    String separador1="------------------------------------------------";
                    String separador2="================================================";
                    if(tipoImpresora.equals("58mm")){
                        separador1="--------------------------------";
                        separador2="================================";
                    }
                    String tiquete = "" + separador1;
                    tiquete += negocio +newLine;
                    tiquete += separador1+newLine;
                    // Here the title shares a line with the draw, and the date shares a line with
                    // the cut-off time, unlike the sold-lines ticket.
                    tiquete += "REPORTE DE VENTAS ";
                    tiquete += "SORTEO: " + sorteo+newLine;
                    tiquete += "FECHA: " + fecha+" ";
                    tiquete += "HORA DE CORTE: " + new SimpleDateFormat("h:mm a", Locale.US).format(new Date())+newLine;
                    tiquete += separador2 + newLine;
                    int montoVentas=0;
                    int total=0;
                    // 'ambos' grid: 50 rows, number p on the left and p+50 on the right, each with
                    // monto and montoreven; total sums both amounts on both sides.
                    if(tipo.equals("ambos")){
                        String tituloColumnas="Nu   Monto    R Nu   Monto    R";
                        tiquete+=tituloColumnas+newLine;
                        for(int position=0;position<=49;position++) {
                            String monto = String.valueOf(obtenerMonto(position,"monto"));
                            String montoReven = String.valueOf(obtenerMonto(position,"montoreven"));
                            String monto2 = String.valueOf(obtenerMonto(position+50,"monto"));
                            String montoReven2 = String.valueOf(obtenerMonto(position+50,"montoreven"));
                            tiquete += String.format("%02d", position) + " " + espacios(monto,5) + monto +espacios(montoReven,5)+montoReven+"|";
                            tiquete += String.format("%02d", 50+position) + " " + espacios(monto2,5) + monto2 +espacios(montoReven2,5)+montoReven2+"|";
                            tiquete+=newLine;
                            // Each row calls obtenerMonto eight times, and each call scans all of
                            // lineas, so the loop performs 400 list scans.
                            total=total+obtenerMonto(position,"montoreven")+obtenerMonto(position+50,"montoreven");
                            total=total+obtenerMonto(position,"monto")+obtenerMonto(position+50,"monto");

                        }
                    }
                    else {
                        // Single-column grid: 34 rows holding numbers p, p+34 and p+68. The third
                        // cell is printed only while p+68 is at most 99, so rows 32 and 33 carry
                        // two cells and the grid stops at 99.
                        for(int position=0;position<=33;position++) {
                            String monto = String.valueOf(obtenerMonto(position,tipo));
                            String monto2 = String.valueOf(obtenerMonto(position+34,tipo));
                            String monto3 = String.valueOf(obtenerMonto(position+68,tipo));
                            tiquete += String.format("%02d", position) + " " + espacios(monto+"|",6) + monto+"|";
                            tiquete += String.format("%02d", 34+position) + " " + espacios(monto2+"|",6) + monto2+"|";
                            if(position+68<=99) {
                                tiquete += String.format("%02d", 68+position) + " " + espacios(monto3+"|",6) + monto3+"|";
                            }
                            tiquete+=newLine;
                            // The sum adds obtenerMonto(p+68) on every row; for p 32 and 33 that
                            // asks for numbers 100 and 101, which return 0 unless lineas holds
                            // such a number.
                            montoVentas=montoVentas+obtenerMonto(position,tipo)+obtenerMonto(position+34,tipo)+
                                    obtenerMonto(position+68,tipo);
                        }
                    }

                    tiquete+= separador2+newLine;
                    if(tipo.equals("ambos")){
                        tiquete+="TOTAL DE VENTAS: "+formatearEntero(String.valueOf(total))+newLine;
                    }
                    else {
                        tiquete+="TOTAL DE VENTAS: "+formatearEntero(String.valueOf(montoVentas))+newLine;
                    }
                    tiquete+= "             "+newLine;
                    tiquete+= "             "+newLine;
                    tiquete+= "             "+newLine;
                    printer.printText(tiquete,ReporteVentas.this);
                    // printText leaves the connection open; the background thread sleeps three
                    // seconds before disconnect is called.
                    Thread.sleep(3000);
                    printer.disconnect();
                    return "ok";
                }
                else {
                    return "error_ei";
                }
                }
                else {
                    return "error_ba";
                }
            }
            catch (Exception e) {
                // Unlike PrintReportTask, the exception is not logged here; it is only kept for
                // the toast.
                printer.disconnect();
                errorMessage=e.getMessage();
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
            progressDialog.dismiss();
            Log.e("onPostExecute=" , "" + result);
            mostrarResultadoImpresion(result);
        }
    }
    /**
     * Uploads the loaded lines for the selected draw and date and returns the text to show. That
     * text is the response body on a 2xx status, an 'Error a:' line with code and message on other
     * statuses, the collected error text when building or sending fails, or a fixed message when
     * lineas is empty. onPostExecute shows it in a dialog in every case.
     */
    class SendToServerTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog=new ProgressDialog(ReporteVentas.this);
        String tipo,fecha;
        @Override
        protected String doInBackground(String... params) {
            tipo = params[0];
            String nombreSorteo=params[2];
            String[] parts = params[1].split("-");
            // Reverses dd-MM-yyyy into yyyy-MM-dd by reordering the three dash-separated parts.
            fecha = parts[2]+"-"+parts[1]+"-"+parts[0];
            // The device's Settings.Secure.ANDROID_ID is sent under the name 'imei', both inside
            // each row and as a form field.
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
            TicketDatabase base=TicketDatabase.getInstance(getApplicationContext());
            String queryCadena = "Select parametros from configuracion where descripcion='webservices'";
            String cadenaWebServices=base.queryScalar(queryCadena);
            // The endpoint is the 'webservices' setting with a fixed path appended.
            String rutaWebServices=cadenaWebServices+"/tiempos/envio_numeros_rapidoV2.php";
            if(!lineas.isEmpty()) {
                // The request carries a complete multi-row INSERT statement as text; each item
                // adds one VALUES tuple, with a comma before every tuple after the first.
                String sql = "INSERT INTO `ventastiempos` (fecha,imei,tipo,nombre,numero,monto,montoreven,tstamp) VALUES";
                String numero,monto,montoreven;
                String errores="";
                int i=0,totalm=0;
                for (NumberItem item : lineas) {
                    try {
                        if(i!=0){
                            sql+=",";
                        }
                        numero=item.getNumero();
                        monto=item.getMonto();
                        montoreven=item.getMontoReven();
                        // totalm sums monto only, not montoreven, and is sent as the 'total'
                        // field.
                        totalm+=Integer.parseInt(monto);
                        // Single quotes in the draw name are doubled so the name stays inside its
                        // SQL string literal. The tstamp value is an expression for the server to
                        // evaluate: UTC time minus six hours.
                        sql+="('"+fecha + "','" + androidId + "','" + tipo+"','"+nombreSorteo.replace("'", "''")+"','" + numero + "','" + monto + "','" + montoreven +"'" +
                                ",DATE_ADD(UTC_TIMESTAMP(), INTERVAL -6 HOUR))";
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        errores+="Error en el envio de datos! \n Intente nuevamente 01 "+ex.getMessage();
                    }
                    i++;
                }
                sql+=";";
                try {
                    // Timeouts of 40 seconds for connect, write and read, with no automatic retry;
                    // execute blocks the background thread until the server answers or a timeout
                    // occurs.
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(40L, TimeUnit.SECONDS)
                            .writeTimeout(40L, TimeUnit.SECONDS)
                            .readTimeout(40L, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                    FormBody parametros = new FormBody.Builder()
                            .add("tipo", tipo)
                            .add("imei", androidId)
                            .add("fecha", fecha)
                            .add("sql", sql)
                            .add("version", "105")
                            .add("total", String.valueOf(totalm))
                            .build();

                    Request request = new Request.Builder()
                            .url(rutaWebServices)
                            .post(parametros)
                            .build();

                    Response response=client.newCall(request).execute();
                    // A status counts as success when its decimal text starts with '2', which
                    // covers 200 to 299.
                    if(String.valueOf(response.code()).startsWith("2")){
                        return response.body().string();
                    }
                    else {
                        return "Error a: "+String.valueOf(response.code())+"-"+response.message();
                    }
                } catch (Throwable e) {
                    // Catching Throwable also covers errors that are not exceptions; the message
                    // is appended to errores, which is returned.
                    errores+="Error en el envio de datos! \n Intente nuevamente 03 "+e.getMessage();
                }
                return errores;
            }
            else {
                return ""+"No hay lineas para procesar";
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // Shows whatever doInBackground returned, success text or error, in a dismissable
            // dialog.
            progressDialog.dismiss();
            Log.e("onPostExecute=" , "" + json);
            new AlertDialog.Builder(ReporteVentas.this).setMessage(json).setCancelable(true)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                        }
                    }).show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Enviando Datos al Servidor");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.webservices);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Writes an .xls of the loaded lines through excelWriter, then offers to open or share it.
     * Each map holds 'numero' and 'monto', where monto carries montoreven for the 'montoreven' tag
     * and monto otherwise.
     */
    private void exportarExcel(String tipo){
        ArrayList<HashMap<String, String>> objNumbers = new ArrayList<>();
        for (NumberItem item : lineas) {
            HashMap<String, String> map = new HashMap<>();
            map.put("numero", item.getNumero());
            map.put("monto", tipo.equals("montoreven")?item.getMontoReven():item.getMonto());
            objNumbers.add(map);
        }

        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        String[] sorteo = sorteoSpinner.getSelectedItem().toString().split("-");
        String  query = "Select  parametros  from configuracion where descripcion='negocio'";
        String negocio = db.queryScalar(query);
        // retorno is the draw's payout, passed to the writer together with the business name, draw
        // text and date.
        query = "Select  retorno  from tipossorteo where id=" + sorteo[0];
        String retorno = db.queryScalar(query);

        try {
            excelWriter.writeExcel(objNumbers, sorteoSpinner.getSelectedItem().toString(), fechaText.getText().toString(), negocio, retorno,tipo);
            Toast.makeText(getApplicationContext(),"Se ha creado el Reporte en Excel",Toast.LENGTH_LONG).show();

            // The file name is rebuilt here as spinner text, an optional '(Reventados)', a dash
            // and the date. The open and share actions use this name, so it has to match the name
            // the writer produces.
            String nombreReporte=tipo.equals("montoreven")?sorteoSpinner.getSelectedItem().toString()+"(Reventados)-"+fechaText.getText().toString()+".xls":
                    sorteoSpinner.getSelectedItem().toString()+"-"+fechaText.getText().toString()+".xls";
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, "/Download/Reporte Tiempos");
            final File archivo = new File(sdCard, "/Download/Reporte Tiempos/"+nombreReporte);

            // The Download/Reporte Tiempos directory under external storage is created only when
            // absent. mkdir creates just the last level, so Download must already exist. A
            // SecurityException is printed and leaves the flag false, so no toast appears.
            if (!dir.exists()){
                boolean isDirectoryCreated = false;
                try {
                    isDirectoryCreated = dir.mkdir();
                } catch(SecurityException se){
                    se.printStackTrace();
                }
                if(isDirectoryCreated) {
                    Toast.makeText(getApplicationContext(),"Se creó el directorio Reporte Tiempos",Toast.LENGTH_LONG).show();
                }
            }
            new AlertDialog.Builder(ReporteVentas.this).setMessage("Reporte Generado, Que Desea hacer?").setCancelable(true)
                    .setPositiveButton("Abrir",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            try {
                                // FileProvider turns the file into a content URI; the authority
                                // string must match a provider declared in the manifest, or
                                // getUriForFile throws IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        "com.example.tiempos",
                                        archivo
                                );
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/vnd.ms-excel");
                                // The read grant lets the viewing app open the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(),"No existe ninguna aplicacion que pueda abrir el archivo",Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("Compartir",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            // Share sends the same content URI as a stream extra with type
                            // text/plain.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(
                                            getApplicationContext(),
                                            "com.example.tiempos",
                                            archivo));
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                    }).show();

        }catch (IOException|WriteException e) {
            // IOException and WriteException from the writer end the export with a toast that
            // includes the exception message.
            Toast.makeText(getApplicationContext(),"Error al crear el reporte: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as exportarExcel for a .txt file: TxtWriter receives lineas directly with the tag,
     * and the dialog offers viewing as text/plain or sending by email.
     */
    private void exportarTxt(String tipo){
        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        String[] sorteo = sorteoSpinner.getSelectedItem().toString().split("-");
        String  query = "Select  parametros  from configuracion where descripcion='negocio'";
        String negocio = db.queryScalar(query);
        query = "Select  retorno  from tipossorteo where id=" + sorteo[0];
        String retorno = db.queryScalar(query);

        try {
            txtWriter.writeTxt(lineas, sorteoSpinner.getSelectedItem().toString(), fechaText.getText().toString(), negocio, retorno,tipo);
            Toast.makeText(getApplicationContext(),"Se ha creado el Archivo",Toast.LENGTH_LONG).show();

            // The name follows the same pattern as the Excel file, with a .txt extension, and must
            // match what TxtWriter writes.
            String nombreReporte=tipo.equals("montoreven")?sorteoSpinner.getSelectedItem().toString()+"(Reventados)-"+fechaText.getText().toString()+".txt":
                    sorteoSpinner.getSelectedItem().toString()+"-"+fechaText.getText().toString()+".txt";
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, "/Download/Reporte Tiempos");
            final File archivo = new File(sdCard, "/Download/Reporte Tiempos/"+nombreReporte);

            if (!dir.exists()){
                boolean isDirectoryCreated = false;
                try {
                    isDirectoryCreated = dir.mkdir();
                } catch(SecurityException se){
                    se.printStackTrace();
                }
                if(isDirectoryCreated) {
                    Toast.makeText(getApplicationContext(),"Se creó el directorio Reporte Tiempos",Toast.LENGTH_LONG).show();
                }
            }
            new AlertDialog.Builder(ReporteVentas.this).setMessage("Reporte Generado, Que Desea hacer?").setCancelable(true)
                    .setPositiveButton("Ver el\n Archivo",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            try {
                                Uri uri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        "com.example.tiempos",
                                        archivo
                                );
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "text/plain");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(),"No existe ninguna aplicacion que pueda abrir el archivo",Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("Enviar por \n Email",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            // The message/rfc822 type asks for email apps; subject and body carry
                            // the date and draw, and the read grant lets the mail app attach the
                            // file.
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_SUBJECT, "Reporte de Ventas "+fechaText.getText());
                            email.putExtra(Intent.EXTRA_TEXT, "Se adjunta reporte de ventas del sorteo "+sorteoSpinner.getSelectedItem().toString()+" del día "+fechaText.getText());
                            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.example.tiempos", archivo));
                            email.setType("message/rfc822");
                            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(email);
                        }
                    }).show();

        }catch (IOException|WriteException e) {
            // Unlike the Excel path, this toast does not include the exception message.
            Toast.makeText(getApplicationContext(),"Error al crear el reporte",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens ResultadoimagenQR with one 'amountXnumber' string per loaded line, so monto 500 on 07
     * becomes '500X07'. It also passes the business name, the draw text with '(Reventados)' added
     * for the reventado column, encriptar 'no' and the total.
     */
    private void generarQR(String tipo){
        ArrayList jugadas=new ArrayList<>();
        // The total is a double, so it is sent as text such as '1500.0'.
        double montoVentas=0;
        for (NumberItem item:lineas) {
                String linea=item.getNumero();
                if(tipo.equals("montoreven")){
                    linea=item.getMontoReven() + "X" + linea;
                    montoVentas += Double.parseDouble(item.getMontoReven());
                }
                else {
                    linea=item.getMonto() + "X" + linea;
                    montoVentas += Double.parseDouble(item.getMonto());
                }
                jugadas.add(linea);
        }

        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        String query = "Select  parametros  from configuracion where descripcion='negocio'";
        // Also overwrites the shared negocio field.
        negocio = db.queryScalar(query);
        sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
        Intent intent=new Intent(this,ResultadoimagenQR.class);
        intent.putStringArrayListExtra("numeros",jugadas);
        intent.putExtra("cliente",negocio);
        intent.putExtra("sorteo",tipo.equals("montoreven")?sorteoSeleccionado+"(Reventados)":sorteoSeleccionado);
        intent.putExtra("encriptar","no");
        intent.putExtra("totalmonto",String.valueOf(montoVentas));
        // With CLEAR_TOP, if ResultadoimagenQR is already in the back stack, the activities above
        // it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    // QR payload: one hex amount per number 00-99, then total, own id, draw id and date (yyyymmdd)
    private void generarQRHex(String tipo){
        String negocio="";
        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        sorteoSeleccionado=sorteoSpinner.getSelectedItem().toString();
        String query = "";
        ArrayList jugadas=new ArrayList<>();
        // Each of the 100 slots is six hex digits, so 250 becomes '0000fa' and an unsold number
        // becomes '000000'; obtenerMontoHex scans lineas once per slot.
        for(int i=0;i<=99;i++){
            jugadas.add(tipo.equals("montoreven")?obtenerMontoHex(i,"montoreven"):obtenerMontoHex(i, "monto"));
        }
        double montoVentas=0;
        // The total uses the same column as the slots, summed over the loaded lines.
        for (NumberItem item:lineas) {
            montoVentas += Double.parseDouble(tipo.equals("montoreven")?item.getMontoReven():item.getMonto());
        }

        query = "Select  parametros  from configuracion where descripcion='negocio'";
        negocio = db.queryScalar(query);

        query="Select  parametros  from configuracion where descripcion='mi_id'";
        String mi_id=db.queryScalar(query);
        String[] sorteo = sorteoSeleccionado.split("-");
        query = "Select  retorno  from tipossorteo where id=" + sorteo[0];
        String retorno = db.queryScalar(query);

        // The double total is truncated to int before formatting, so 1500 becomes '000005dc'.
        String totalValor = String.valueOf((int) montoVentas);
        String hexString = String.format("%08x", Integer.parseInt(totalValor));
        jugadas.add(hexString);

        // mi_id and the draw id must parse as integers. '%04x' and '%02x' set only minimum widths,
        // so larger values give longer fields; 300 as a draw id would give '12c'.
        hexString = String.format("%04x", Integer.parseInt(mi_id));
        jugadas.add(hexString);
        hexString = String.format("%02x", Integer.parseInt((sorteoSeleccionado.split("-")[0])));
        jugadas.add(hexString);
        String[] fechaParts = fechaText.getText().toString().split("-");
        // Splitting dd-MM-yyyy and reversing the parts gives yyyyMMdd with no separators.
        jugadas.add(fechaParts[2]+fechaParts[1]+fechaParts[0]);

            Intent intent=new Intent(this,CrearQRBelisario.class);
            intent.putStringArrayListExtra("numeros",jugadas);
            intent.putExtra("negocio",negocio);
            intent.putExtra("sorteo",tipo.equals("montoreven")?sorteoSeleccionado+"(Reventados)":sorteoSeleccionado);
            intent.putExtra("fecha",fechaText.getText().toString());
            intent.putExtra("retorno",retorno);
            // 'total' is sent as a double extra, while the list carries the truncated integer in
            // hex.
            intent.putExtra("total",montoVentas);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    }
    /**
     * Builds the text for an image report in three columns and passes it as extras to the cia
     * activity. Lines are filtered by tag: for 'montoreven', lines with zero or negative reventado
     * are dropped, and an unrecognized tag drops every line.
     */
    private void crearImagen(String tipo) {
        String nums1,nums2,nums3,detalle,encabezado,fecha,sorteo,query,separador;
        try {
            ArrayList<HashMap<String, String>> objNumbers = new ArrayList<>();
            double montoVentas = 0;
            for (NumberItem item : lineas) {
                HashMap<String, String> map = new HashMap<>();
                if(tipo.equals("montoreven")&&Integer.parseInt(item.getMontoReven())<=0){
                    continue;
                }
                else if(tipo.equals("montoreven")){
                    map.put("numero", item.getNumero());
                    map.put("monto", formatearEntero(item.getMontoReven()));
                }
                else if(tipo.equals("monto")){
                    map.put("numero", item.getNumero());
                    map.put("monto", formatearEntero(item.getMonto()));
                }
                else if(tipo.equals("ambos")){
                    map.put("numero", item.getNumero());
                    // 'ambos' packs monto, padding and montoreven into one string per number; for
                    // monto '250' and reventado '50', espacios adds three spaces and then four.
                    map.put("monto", formatearEntero(item.getMonto()) + espacios(formatearEntero(item.getMonto()),5)+
                            espacios(formatearEntero(item.getMontoReven()),5)+formatearEntero(item.getMontoReven()));
                }
                else {
                    continue;
                }
                objNumbers.add(map);
            }

            // Items 1 to 33 go to the first column, 34 to 66 to the second, and all the rest to
            // the third with no upper limit.
            int limiteColumna1 = 33;
            int limiteColumna2 = 66;
            nums1 = "" + "";
            nums2 = "" + "";
            nums3 = "" + "";
            int cantidadNumeros = 0;

            TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
            fecha = "FECHA: " + fechaText.getText().toString() + "\n";
            query = "Select  parametros  from configuracion where descripcion='negocio'";
            String negocio = db.queryScalar(query);
            // The reventado suffix is added only for 'montoreven'; 'ambos' keeps the plain draw
            // text.
            sorteo = "SORTEO: " + sorteoSpinner.getSelectedItem().toString()+(tipo.equals("montoreven")?"(Reventados)":"") + "\n";
            encabezado = "" + negocio + "\n";

            separador="=====================================================\n";
            encabezado += separador+"REPORTE DE VENTAS\n";
            encabezado += sorteo;
            encabezado += fecha;
            encabezado += "HORA DE CORTE: " + new SimpleDateFormat("h:mm a", Locale.US).format(new Date()) + "\n";
            encabezado += "_____________________________________________________________\n";
            if (!objNumbers.isEmpty()) {
                for (HashMap<String, String> item : objNumbers) {
                    cantidadNumeros++;
                    if (cantidadNumeros <= limiteColumna1) {
                        nums1 += padRight(item.get("monto") + " X " + item.get("numero"),18) + "\n";
                    }
                    if (cantidadNumeros >= (limiteColumna1 + 1) && cantidadNumeros <= limiteColumna2) {
                        nums2 += padRight(item.get("monto")+ " X " + item.get("numero"), 18) + "\n";
                    }
                    if (cantidadNumeros >= (limiteColumna2 + 1)) {
                        nums3 += padRight(item.get("monto")+ " X " + item.get("numero"), 18) + "\n";
                    }
                    // The total is skipped for 'ambos', where the stored string mixes both
                    // amounts. Otherwise the formatted amount is stripped to digits and parsed, so
                    // '1500' adds 1500.
                    if(!tipo.equals("ambos")){
                        montoVentas += Integer.parseInt(item.get("monto").replaceAll("[^0-9]", ""));
                    }
                }
            }

            detalle = "" + "";
            detalle += "_____________________________________________________________" + "\n";
            // The line count is the number of items kept after filtering, not the size of lineas.
            detalle += "TOTAL DE LINEAS: " + formatearEntero(String.valueOf(cantidadNumeros)) + "\n";
            if(!tipo.equals("ambos")){
                detalle += "TOTAL DE VENTAS: " + formatearEntero(String.valueOf(montoVentas)) + "\n";
            }
            detalle += "             " + "\n";
            detalle += "             " + "\n";
            detalle += "             " + "\n";

            // Extras carry the header, the three columns, the footer, the draw text and the date;
            // nothing is returned to this activity.
            Intent intent = new Intent(this,cia.class);
            intent.putExtra("encabezado",encabezado);
            intent.putExtra("nums1",nums1);
            intent.putExtra("nums2",nums2);
            intent.putExtra("nums3",nums3);
            intent.putExtra("detalle",detalle);
            intent.putExtra("tipo_sorteo",sorteoSpinner.getSelectedItem().toString());
            intent.putExtra("fecha_sorteo", fechaText.getText().toString());
            startActivity(intent);
        }
        catch (NumberFormatException e)
        {
            // A NumberFormatException from any amount parse stops the whole report and shows a
            // toast.
            Toast.makeText(getApplicationContext(),"Error en crear_imagen: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void mostrarResultadoImpresion(String resultado) {
        // Each known code is compared in turn; a result matching none shows nothing. For
        // 'error_ef' the last stored errorMessage is appended.
        if(resultado.equals("ok")){
            Toast.makeText(getApplicationContext(),"Impresion Realizada Exitosamente.",Toast.LENGTH_LONG).show();
        }
        if(resultado.equals("error_db")){
            Toast.makeText(getApplicationContext(),"Error al Insertar en Base de Datos.",Toast.LENGTH_LONG).show();
        }
        if(resultado.equals("error_ei")){
            Toast.makeText(getApplicationContext(),"No se Encuentra la Impresora.",Toast.LENGTH_LONG).show();
        }
        if(resultado.equals("error_ba")){
            Toast.makeText(getApplicationContext(),"Debe de Encender el Bluetooth y/o configurar una Impresora Disponible",Toast.LENGTH_LONG).show();
        }
        if(resultado.equals("error_ef")){
            Toast.makeText(getApplicationContext(),"Error en Facturacion."+errorMessage,Toast.LENGTH_LONG).show();
        }
    }
    private String espacios(String monto,int max){
        // Returns max minus length plus one spaces because the loop includes its end value: '250'
        // with max 5 gives three spaces, and '' with max 9 gives ten. Text exactly max long gets
        // one space, and longer text gets none.
        int cantidadEspacios=max-monto.length();
        String espacios="";
        for(int i=0;i<=cantidadEspacios;i++){
            espacios+=" ";
        }
        return  espacios;
    }
    private String padRight(String cadena,int max){
        String salida=""+cadena;
        for(int i=0;i<=max;i++){
            salida+=" ";
        }
        return  salida;
    }

    private String formatearEntero(String valor){
        // Parses the text as a double and formats it with the pattern '######', which has no
        // grouping and no decimals, so '1200.0' becomes '1200'. Fractions follow DecimalFormat's
        // default half-even rounding, so '2.5' gives '2'.
        DecimalFormat formatearNumero = new DecimalFormat("######");
        double monto=Double.parseDouble(valor);
        return formatearNumero.format(monto);
    }

    /**
     * Looks up one number's amount as six hex digits by scanning all of lineas; when several items
     * share the number, the last one wins, and an absent number gives '000000'.
     */
    private String obtenerMontoHex(int numero,String tipo){
        String monto="000000";
        if(!lineas.isEmpty()){
            for (NumberItem item : lineas) {
                if(Integer.parseInt(item.getNumero())==numero){
                    monto=(tipo.equals("montoreven"))?String.format("%06x", Integer.parseInt(item.getMontoReven())):
                            String.format("%06x", Integer.parseInt(item.getMonto()));
                }
            }
        }
        return  monto;
    }
    /**
     * Same scan, returning an Integer: 0 when the number is absent or the tag is neither 'monto'
     * nor 'montoreven', otherwise the amount of the last matching item.
     */
    private Integer obtenerMonto(int numero,String tipo){
        Integer monto=0;
        if(!lineas.isEmpty()){
            for (NumberItem item : lineas) {
                if(Integer.parseInt(item.getNumero())==numero){
                    if(tipo.equals("montoreven")){
                        monto= Integer.parseInt(item.getMontoReven());
                    }
                    else if(tipo.equals("monto")) {
                        monto= Integer.parseInt(item.getMonto());
                    }
                }
            }
        }
        return  monto;
    }
}
