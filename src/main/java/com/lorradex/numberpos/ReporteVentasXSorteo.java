/*
 * Shows a sales report for a chosen date range. loadSales queries rows whose estado is 'V',
 * grouped by draw date and draw type, and refills the shared items list behind the RecyclerView
 * adapter. It also writes the row count and the grand total. The two date fields are filled only
 * by a shared picker listener, and every text change reruns loadSales, so the list follows the
 * current range. The print button hands the range to PrintTask, which builds plain text from items
 * on a worker thread, sends it to a Bluetooth printer and reports a status code through
 * showPrintResult. The Excel button passes items to exportExcel.
 */
package com.lorradex.numberpos;

import app.db.NumberItem;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.TicketDatabase;

import app.printing.BluetoothPrinter;

import app.adapter.VentaAdapter;

import app.report.ExcelExporter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposaj.R;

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

import jxl.write.WriteException;

public class ReporteVentasXSorteo  extends  androidx.appcompat.app.AppCompatActivity {

     FloatingActionButton printButton;
     FloatingActionButton excelButton;
     ImageButton startDateButton;
     EditText startDateField;
     ImageButton endDateButton;
     EditText endDateField;
     TextView totalText;
     TextView countLabel;
     RecyclerView recyclerView;
     private RecyclerView.LayoutManager layoutManager;
     private RecyclerView.Adapter adapter;
     /**
      * Backs the adapter by reference. loadSales clears and refills this same list instead of
      * replacing it, so notifyDataSetChanged is enough for the view to show new rows. PrintTask
      * and the Excel export read it as it stood after the last load.
      */
     List<NumberItem> items = new ArrayList<>();
    String drawName = "";
    /**
     * Dialog ids for showDialog and onCreateDialog. Both build the same kind of picker, so
     * pickerTarget, not the id, decides which field the shared listener fills.
     */
    private  static final int START_PICKER =1111;
    private  static final int END_PICKER =2222;
    /**
     * 1 means the start field and 2 the end field. The date buttons set it just before showDialog,
     * and dateSetListener reads it. While it is still 0, a chosen date is dropped.
     */
    int pickerTarget = 0;
    BluetoothPrinter printer = new BluetoothPrinter();
    ExcelExporter excelExporter = new ExcelExporter();
    /**
     * Written by PrintTask on its worker thread when printing throws, and read on the UI thread by
     * showPrintResult to extend the error_ef message.
     */
    String errorDetail = "";
    /**
     * Taken when the activity is created and only read afterwards. onCreate seeds both fields from
     * it, and both pickers open on its date.
     */
    Calendar calendar = Calendar.getInstance();


    /**
     * Runs on the UI thread, first from onCreate and then from either text watcher on every change
     * of a date field.
     */
    private void loadSales() {

        // Cleared first, so a range with no rows leaves an empty list and the label reads sin
        // Datos.
        this.items.clear();


        /*
        * Consulta los datos del periodo del reporte y agrupa por sorteo
        * */
             TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());

                // The stored date (yyyy-MM-dd) is compared with both ends turned into yyyy-MM-dd,
                // so the range and the order follow the calendar.
                Cursor cursor = db.getReadableDatabase().rawQuery("SELECT strftime('%d-%m-%Y',fechadesorteo) fechadesorteo,tipo.descripcion,sum(det.monto) monto,sum(det.montoreven) montoreven  " +
                        "FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and " +
                        "estado='V' and enc.fechadesorteo between ? and ? group by fechadesorteo,descripcion order by enc.fechadesorteo,tiposorteo,numero asc",
                        new String[]{storedDate(this.startDateField), storedDate(this.endDateField)});


                        // Holds the sum of both amount columns over every group. For example, a
                        // group with monto 1500 and montoreven 300 adds 1800.
                        int total = 0;
                if (cursor.moveToFirst()) {

                    do {

                        // Column 0 is the formatted draw date, 1 the draw type description, and 2
                        // and 3 the summed amounts. Date and description share the numero field,
                        // joined by a newline, so each item carries them as two lines.
                        NumberItem item = new NumberItem();

                        String monto= cursor.getString(2);
                        String revenmonto= cursor.getString(3);
                        String detalle = cursor.getString(0) + "\n" + cursor.getString(1); /*fecha y sorteo*/

                        item.setNumero(detalle);
                        item.setMonto(monto);
                        item.setMontoReven(revenmonto);

                         this.items.add(item);
                         // Integer.parseInt needs each sum as whole-number text. A decimal or null
                         // sum throws NumberFormatException here and ends the load before the
                         // labels are updated.
                         total += Integer.parseInt(monto) + Integer.parseInt(revenmonto);


                    } while (cursor.moveToNext());
                }


        // getCount is the number of date and draw-type groups, not the number of tickets. It is
        // read before close because it needs an open cursor.
        if(cursor.getCount( ) == 0)
        {this.countLabel.setText("sin Datos");}
        else
        {this.countLabel.setText(String.valueOf(cursor.getCount( ))+" registros");}
        cursor.close();

                String totalStr = "Total de Ventas: ₡" + String.valueOf(total);
                this.totalText.setText(totalStr);
                // Requires the adapter to exist already, which is why onCreate creates it before
                // the first call.
                this.adapter.notifyDataSetChanged();

    }


    /**
     * dd-MM-yyyy as the picker writes it, turned into the stored yyyy-MM-dd.
     */
    private String storedDate(EditText field) {
        // Takes characters 6 onward as the year, 3 to 5 as the month and 0 to 2 as the day. Text
        // shorter than five characters throws StringIndexOutOfBoundsException.
        String fecha = field.getText().toString();
        return fecha.substring(6) + "-" + fecha.substring(3, 5) + "-" + fecha.substring(0, 2);
    }

    /**
     * Always appends size + 1 spaces after text, whatever its length. With size 18, "ABC" comes
     * back as ABC followed by 19 spaces.
     */
    private String padLine(String text, int size) {


        String newTxt = "";
        newTxt+=text;

        for(int a=0;a<=size;a++)
            newTxt+= " ";

        return newTxt;

    }

    /**
     * Writes the workbook through ExcelExporter, then offers a dialog to open or share it. The
     * dates go in exactly as the fields show them, in dd-MM-yyyy.
     */
    private  void exportExcel(List<NumberItem> list)
    {
        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        // The business name comes from the configuration table and is passed to the exporter for
        // the report.
        String nombreNegocio=  db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");

        try {

            // An IOException or WriteException thrown here skips the success toast, the folder
            // check and the dialog, and goes to the catch blocks below.
            excelExporter.createReport(list, this.startDateField.getText().toString(), this.endDateField.getText().toString(), nombreNegocio);
            Toast.makeText(getApplicationContext(),"Se ha creado el Reporte en Excel", Toast.LENGTH_LONG).show();


            final  String miruta= "Download/Reporte Tiempos/";
            // Open and Share use this path, so they reach the workbook only if it matches where
            // createReport writes. The name follows the pattern "Ventas desde <start> hasta
            // <end>.xls" with the field texts inserted.
            final String nombreArchivo = "Ventas desde "+this.startDateField.getText().toString() +" hasta "+this.endDateField.getText().toString()+".xls";
            File file = Environment.getExternalStorageDirectory();
            final File folder = new File(file, "/"+miruta);
            final File fileAbrir = new File(file, "/"+miruta + nombreArchivo);

            boolean success = true;
            // mkdir creates only the last directory, so it returns false when its parent is
            // missing. In that case, or on a SecurityException, no toast is shown and the dialog
            // still appears.
            if (!folder.exists()) {
                try {
                    success = folder.mkdir();
                } catch (SecurityException se) {
                    se.printStackTrace();
                    success = false;
                }
                if (success) {
                    Toast.makeText(getApplicationContext(),"Se creó el directorio Reporte Tiempos", Toast.LENGTH_LONG).show();
                }



            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Abrir is the positive button and Compartir the negative one. Because the dialog is
            // cancelable, back or an outside tap dismisses it with neither action.
            alertDialogBuilder.setMessage("Reporte Generado, Que Desea hacer?").setCancelable(true).setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Uri uri = Uri.fromFile(fileAbrir);
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                        // With no installed app for the Excel type, startActivity throws
                        // ActivityNotFoundException, which the catch below turns into a toast.
                        startActivity(intent);


                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "No existe ninguna aplicacion que pueda abrir el archivo", Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton("Compartir", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileAbrir));
                    share.setType("text/plain");
                    startActivity(share);


                }
            }).show();




        } catch (IOException e) {

            Toast.makeText(getApplicationContext(),"Error al crear el reporte: "+e.getMessage(), Toast.LENGTH_LONG).show();


        } catch (WriteException e) {

            Toast.makeText(getApplicationContext(),"Error al crear el reporte: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }




    /**
     * Parses the text as a double and groups thousands with the default locale's symbols, rounding
     * any fraction half-even. "1234567" gives "1,234,567" where that locale groups with a comma.
     * Non-numeric text throws NumberFormatException.
     */
    private String formatThousands(String number)
    {
        double calc = Double.parseDouble(number);
        return  new DecimalFormat("###,###").format(calc);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__ventasxsorteo);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

         this.printButton = (FloatingActionButton) findViewById(R.id.btnimprimir_RV);
        this.excelButton = (FloatingActionButton) findViewById(R.id.btn_Excel_RV);
         this.startDateField = (EditText) findViewById(R.id.txtfecha_RV);
         this.startDateButton = (ImageButton) findViewById(R.id.btncambiafecha_RV);
         this.endDateField = (EditText) findViewById(R.id.txtfechahasta_RV);
         this.endDateButton = (ImageButton) findViewById(R.id.btncambiafechahasta_RV);
         this.recyclerView = (RecyclerView) findViewById(R.id.RVjugadas_RV);
         this.totalText  =  (TextView) findViewById(R.id.txttotalventas_RV);
        this.countLabel  =  (TextView) findViewById(R.id.lbl_registros);
        // Disabled so the text can only come from the picker, which keeps the dd-MM-yyyy shape the
        // query turns into the stored date.
        this.startDateField.setEnabled(false);
        // Both fields are seeded with the same date, so the first query covers a single day.
        this.endDateField.setEnabled(false);

        // The Locale.US formatter keeps the digits Western, as the stored dates have them.
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        String fechahoy="";
        // The date is taken from the calendar field, so both fields begin with the activity's
        // creation date in dd-MM-yyyy.
        fechahoy = date.format(this.calendar.getTime());

        // The watchers are attached later, so the first load runs once the list is set up.
        this.startDateField.setText(fechahoy);
        this.endDateField.setText(fechahoy);




        // The list is wired before loadSales runs, because loadSales ends with
        // notifyDataSetChanged on this adapter.
        this.layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new VentaAdapter(this, this.items);
        recyclerView.setAdapter(this.adapter);
        loadSales();


         TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap creates a new PrintTask, since an AsyncTask instance can be executed
                // only once. The start and end texts are passed in as shown and printed as DESDE
                // and HASTA.
                PrintTask printTask = new PrintTask();
                printTask.execute(startDateField.getText().toString(),endDateField.getText().toString(),"");

            }
        });

        this.excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*
                Export excel
                */

                List<HashMap<String, Object>> listexcel = new ArrayList<>();


                for(final NumberItem val : items) {
                    HashMap<String, Object> map= new HashMap<>();
                        map.put("numero",val.getNumero());
                        map.put("monto",val.getMonto());
                        listexcel.add(map);
                }

                 // The export receives the items list itself, so it holds the rows from the most
                 // recent loadSales.
                 exportExcel(items);

            }
        });




        // Each change of the text reruns the query. One setText from the picker makes one change,
        // so one chosen date gives one reload.
        this.startDateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                loadSales();


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This reloads the same way for the end field. An end date earlier than the start date
        // makes the BETWEEN range empty, and the label then shows sin Datos.
        this.endDateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                loadSales();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // pickerTarget is set before showDialog because the one listener shared by both pickers
        // reads it to choose the field.
        this.startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                /*
                *
                lanzar el date picker
                * */
                pickerTarget = 1 ;
                // showDialog calls onCreateDialog only the first time an id is used and shows the
                // same dialog again on later taps.
                showDialog(START_PICKER);
            }
        });

        this.endDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                /*
                 *
                 lanzar el date picker
                 * */

                pickerTarget =  2 ;
                showDialog(END_PICKER);

            }
        });

    }

     /**
      * Runs the print job off the UI thread. onPreExecute shows a progress dialog that cannot be
      * cancelled, doInBackground builds the text and talks to the printer, and onPostExecute
      * closes the dialog and maps the returned code to a toast. It reads the activity's items,
      * printer and drawName directly.
      */
     class PrintTask extends AsyncTask<String, String, String> {


        /**
         * Created together with the task. It is shown in onPreExecute and dismissed in
         * onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(ReporteVentasXSorteo.this);

        String desde="";
        String hasta="";

        /**
         * Returns ok after printing, error_ba when no paired device is found, error_ei when
         * connecting fails, and error_ef when anything throws, leaving that exception's message in
         * errorDetail.
         */
        protected String doInBackground(String... params) {
            desde=params[0];
            hasta=params[1];
                String totalParam=params[2];

            try {

                // The paired device must be found before connect is attempted. Each failure
                // returns its own code without reaching the other step.
                if (printer.findPairedDevice(ReporteVentasXSorteo.this)) {

                    if (printer.connect(ReporteVentasXSorteo.this)) {

                        int  counterLines = 0;
                        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
                        String nombreNegocio=  db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");
                        String tiponuevalinea=  db.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        String linea="\r";
                        // The configuration value "nueva" selects line feed; anything else uses
                        // carriage return, as does a missing row ("error").
                        if ( tiponuevalinea.equals("nueva"))
                            linea="\n";
                        // Lines default to 48 characters with padding 18. Only the exact value
                        // 58mm switches to 32-character lines and padding 12.
                        String dashLine = "------------------------------------------------";
                        String separator ="================================================";
                        String tipoImpresora = db.queryScalar("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        int padding = 18;
                        if (tipoImpresora.equals("58mm"))
                        {
                            dashLine = "--------------------------------";
                            separator ="================================";
                            padding=12;}

                        int  totalventas=0;

                        /* Impresion  del Encabezado   */
                        String  toPrint = dashLine + nombreNegocio + linea;
                        // The first line already holds a dash line followed directly by the
                        // business name, so the name is framed by two dash lines.
                        toPrint += "" + dashLine + "" + linea;
                        toPrint += "REPORTE DE VENTAS" + linea;
                        toPrint += "SORTEO: " +  drawName  + linea;
                        toPrint += "DESDE: " +  desde  + linea;
                        toPrint += "HASTA: " +  hasta  + linea;

                        // The cut time uses a 12-hour US form with hour, minutes and AM or PM,
                        // taken when the text is built.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        String horaCorte = dateFormat.format(new Date());
                        toPrint += "HORA DE CORTE: " + horaCorte + linea;
                        toPrint += "" + separator + linea;


                        /* detalle de venta */

                            if(!items.isEmpty()) {
                                for (final NumberItem val : items) {
                                    // Each item prints its grouped amount joined directly to its
                                    // date-and-draw text, which already contains a newline.
                                    // padLine's spaces come after that.
                                    toPrint += padLine(formatThousands(val.getMonto()) + val.getNumero(), padding) + linea;
                                    // The printed total adds only each item's monto, while the
                                    // on-screen total also adds montoreven. parseInt requires
                                    // whole-number text.
                                    totalventas += Integer.parseInt(val.getMonto());
                                    counterLines++;
                                }
                            }


                        /* Total de venta */
                        toPrint += "" + separator + linea;
                        // The line count equals the number of items, one per date and draw-type
                        // group.
                        toPrint += "TOTAL DE LINEAS: " + formatThousands(String.valueOf(counterLines)) + linea;
                        toPrint += "TOTAL DE VENTAS: " + formatThousands(String.valueOf( totalventas)) + linea;
                        toPrint += "             " + linea;
                        toPrint += "             " + linea;
                        toPrint += "             " + linea;


                        // disconnect runs after printing on the success path, and the catch block
                        // calls it too, so both paths end with a disconnect.
                        printer.printTextAndClose(toPrint,ReporteVentasXSorteo.this);

                        printer.disconnect();
                        return "ok";

                    } else {

                        return "error_ei";
                    }

                } else {
                    return "error_ba";

                }

            } catch (Exception e) {
                printer.disconnect();
                // getMessage can be null, which then appears as the text null in the toast.
                errorDetail = e.getMessage();
                return "error_ef";

            }
        }

        @Override
        protected void onPostExecute(String result) {
            this.progressDialog.dismiss();
            Log.e("onPostExecute=","" + result);
           showPrintResult(result);

        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.setTitle("         Imprimiendo");
            this.progressDialog.setMessage("Enviando datos a Impresora....");
            this.progressDialog.setIcon(R.mipmap.imprimir);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }



    /**
     * Matches the code against each known value in turn. A code that matches none shows no toast.
     */
    private void showPrintResult(String code)
    {
        if (code.equals("ok")) {

            Toast.makeText(this.getApplicationContext(),"Impresion Realizada Exitosamente." , Toast.LENGTH_LONG).show();

        }

        if (code.equals("error_db"))
        {
            Toast.makeText(this.getApplicationContext(),"Error al Insertar en Base de Datos." , Toast.LENGTH_LONG).show();}


        if (code.equals("error_ei"))
        {
            Toast.makeText(this.getApplicationContext(),"No se Encuentra la Impresora." , Toast.LENGTH_LONG).show();}


        if (code.equals("error_ba"))
        {
            Toast.makeText(this.getApplicationContext(),"Debe de Encender el Bluetooth y/o configurar una Impresora Disponible" , Toast.LENGTH_LONG).show();}

        if (code.equals("error_ef"))
        {
            // errorDetail is appended right after the period, with no space between them.
            Toast.makeText(this.getApplicationContext(),"Error en Facturacion."+errorDetail , Toast.LENGTH_LONG).show();}


    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Both ids build an identical picker set to the stored calendar's date. The month stays
        // zero-based, as DatePickerDialog expects.
        switch (id) {
            case START_PICKER:
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                return  new DatePickerDialog(this,dateSetListener,year,month,day);

            case END_PICKER:
                 year = calendar.get(Calendar.YEAR);
                 day = calendar.get(Calendar.DAY_OF_MONTH);
                 month = calendar.get(Calendar.MONTH);
                return  new DatePickerDialog(this,dateSetListener,year,month,day);
            default:
                return  null;
        }

    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // DatePicker months run from 0 to 11, so the value is raised by one before formatting,
            // for example 2 becomes 3.
            month = month + 1;
            String myyear = String.valueOf(year);
            String mymonth = String.valueOf(month);
            String myday=String.valueOf(dayOfMonth);
            String newDate= "";

            // Zero-padding gives dd-MM-yyyy. Day 5 in March becomes "05-03-2024", which the query
            // turns into 2024-03-05.
            if(String.valueOf(month).length()==1){
                mymonth= "0"+String.valueOf(month);
            }

            if(String.valueOf(dayOfMonth).length()==1){
                myday="0"+String.valueOf(dayOfMonth);
            }
            // Value 1 fills the start field and 2 the end field. setText then fires that field's
            // watcher, which reloads the list.
            switch (pickerTarget ){

                case 1:
                    newDate = myday + "-" + mymonth + "-" + myyear;
                    startDateField.setText(newDate);
                    break;

                case 2:
                    newDate = myday + "-" + mymonth + "-" + myyear;
                    endDateField.setText(newDate);
                    break;

            }

        }
    };

}
