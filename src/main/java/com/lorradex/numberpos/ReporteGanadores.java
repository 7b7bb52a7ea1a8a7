/*
 * Lets the user choose an active draw type and a date, enter up to three winning numbers, list the
 * tickets that won, and print a winners report. The date field and the spinner selection drive
 * cargarNumeros, which reloads any numbers already stored for that draw and date. The search
 * button replaces the stored numbers. It then fills the shared winners list from one query per
 * place, plus an optional reventado query, and refreshes the RecyclerView. The print button runs
 * that search first, then starts PrintTask, which builds a plain-text report from winners and
 * sends it to a paired Bluetooth printer. Spinner items read "id-label", and every handler takes
 * the draw id as the text before the first "-".
 */
package com.lorradex.numberpos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SalesAdapter;
import app.db.Profile;
import app.db.TicketDatabase;
import app.printing.BluetoothPrinter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposaj.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReporteGanadores extends AppCompatActivity {

    /**
     * One printer object is shared by every print run; PrintTask connects it, prints, and
     * disconnects it on both the success path and the exception path.
     */
    BluetoothPrinter printer=new BluetoothPrinter();
    EditText fechaField;
    EditText numeroField;
    ImageButton btnCambiarFecha;
    FloatingActionButton btnBuscar;
    FloatingActionButton btnImprimir;
    RecyclerView recyclerView;
    Spinner sorteoSpinner;
    /**
     * Holds the time the activity was created; it sets the initial date text and the date picker's
     * starting date, and a date pick does not change it.
     */
    Calendar c = Calendar.getInstance();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Filled by the search button and read by the print task; the print button runs the search
     * first, so the report prints the winners of the draw, date and numbers it shows.
     */
    List<Profile> winners = new ArrayList<>();
    /**
     * Written by PrintTask's catch block and shown in the "error_ef" toast.
     */
    String printError="";

    EditText numeroDosField;
    EditText numeroTresField;

    /**
     * Only consulted by the search handler, and only when the selected draw type has es_reventado
     * equal to "S".
     */
    Switch reventadoSwitch;

    /**
     * Loads the stored first, second and third winning numbers for the selected draw and the date
     * in fechaField. Any query that fails or finds no row ("error") leaves its field empty,
     * because null is passed to setText.
     */
    private void cargarNumeros()
    {
        TicketDatabase db_obj=TicketDatabase.getInstance(getApplicationContext());
        String sorteoSp=String.valueOf(sorteoSpinner.getSelectedItem());
        // The first piece is the numeric draw id; with an empty spinner getSelectedItem is null
        // and the id becomes the text "null".
        String[] palabras=sorteoSp.split("-");
        String numIni=null;
        String numIni2=null;
        String numIni3=null;



        try
        {
            // The stored fecha is reformatted with strftime to dd-MM-yyyy, so it can be compared
            // directly with the text shown in fechaField.
            numIni=db_obj.queryScalar("select numero from numeros_ganadores where strftime('%d-%m-%Y',fecha)='"+this.fechaField.getText().toString()+"'  and sorteo="+palabras[0]);
        }
        catch(Exception ex)
        { ex.printStackTrace();
        }

        try
        {
            numIni2=db_obj.queryScalar("select numerodos from numeros_ganadores where strftime('%d-%m-%Y',fecha)='"+this.fechaField.getText().toString()+"'  and sorteo="+palabras[0]);
        }
        catch(Exception ex)
        { ex.printStackTrace();
        }


        try
        {
            numIni3=db_obj.queryScalar("select numerotres from numeros_ganadores where strftime('%d-%m-%Y',fecha)='"+this.fechaField.getText().toString()+"'  and sorteo="+palabras[0]);
        }
        catch(Exception ex)
        { ex.printStackTrace();
        }

        numeroField.setText("error".equals(numIni)?null:numIni);
        numeroDosField.setText("error".equals(numIni2)?null:numIni2);
        numeroTresField.setText("error".equals(numIni3)?null:numIni3);




    }

    /**
     * Normalises a typed number by parsing it as a long, so "07" becomes "7" and the value can go
     * unquoted into SQL; non-numeric text throws NumberFormatException.
     */
    private String numeroSql(String texto)
    {
        return String.valueOf(Long.parseLong(texto));
    }

    /**
     * Parses the text as an int and groups thousands with the default locale's separator, e.g.
     * "1500000" becomes "1,500,000"; text that is not an integer throws NumberFormatException.
     */
    private String formatMoney(String monto)
    {
        String output="";
        DecimalFormat formatter = new DecimalFormat("###,###");
        int intValue = Integer.parseInt(monto);
        output=formatter.format(intValue);

        return output;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ganadores);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Pans the window instead of resizing it when the keyboard opens over the number fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        fechaField=findViewById(R.id.txtfecha_RG);

        numeroField=findViewById(R.id.txtnumero_RG);
        numeroDosField=findViewById(R.id.txtnumerodos_RG);
        numeroTresField=findViewById(R.id.txtnumerotres_RG);
        btnBuscar=findViewById(R.id.btnbuscar_RG);
        btnImprimir=findViewById(R.id.btnimprimir_RG);
        recyclerView=findViewById(R.id.RVjugadas_RG);
        sorteoSpinner=findViewById(R.id.sprntipossorteo_RG);
        btnCambiarFecha=findViewById(R.id.btncambiafecha_RG);


        reventadoSwitch=findViewById(R.id.swtch_reventado);

        // Disabled so the date can only change through the date picker, which keeps the dd-MM-yyyy
        // format the queries depend on.
        fechaField.setEnabled(false);



        // Locale.US keeps the digits ASCII, matching strftime('%d-%m-%Y') in the SQL.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US);
        String formattedDate = df.format(c.getTime());

        // Set before the TextWatcher is attached, so it does not trigger a reload; the explicit
        // cargarNumeros call below covers the first load.
        fechaField.setText(formattedDate);
        layoutManager = new LinearLayoutManager(ReporteGanadores.this);
        recyclerView.setLayoutManager(layoutManager);


        // The search handler fills this same winners list before calling notifyDataSetChanged.
        adapter = new SalesAdapter(ReporteGanadores.this, winners);
        recyclerView.setAdapter(adapter);


        TicketDatabase obj=TicketDatabase.getInstance(getApplicationContext());
        // Only draw types with estado_sorteo 'A' are offered; each label is the id followed by "-"
        // and the description with its return.
        Cursor cursorSpin=obj.rawQuery("select id,descripcion||'(Retorno:'||retorno||')' from tipossorteo where estado_sorteo='A'");


        ArrayList<String> sorteos=new ArrayList<String>();
        // With no active draw types the spinner gets no adapter, so getCount stays 0 and both
        // buttons show the "no draw configured" toast.
        if (cursorSpin.moveToFirst()) {
            do {
                sorteos.add(String.valueOf(cursorSpin.getInt(0))+"-"+cursorSpin.getString(1));
            } while (cursorSpin.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sorteos);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            sorteoSpinner.setAdapter(dataAdapter);
        }
        cursorSpin.close();


        cargarNumeros();
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fecha_sorteo = fechaField.getText().toString().split("-");
                String[] sorteo= String.valueOf(sorteoSpinner.getSelectedItem()).split("-");
                TicketDatabase obj=TicketDatabase.getInstance(getApplicationContext());
                String fecha_sorteo_final=fecha_sorteo[2]+"-"+fecha_sorteo[1]+"-"+fecha_sorteo[0];
                String id_sorteo=sorteo[0];
                // The literal "null" lets an empty second or third field be inserted as SQL NULL.
                String num="null";
                String num2="null";
                String num3="null";



                if(!numeroField.getText().toString().trim().equals(""))
                {
                    num=numeroSql(numeroField.getText().toString().trim());
                }
                if(!numeroDosField.getText().toString().trim().equals(""))
                {
                    num2=numeroSql(numeroDosField.getText().toString().trim());
                }

                if(!numeroTresField.getText().toString().trim().equals(""))
                {
                    num3=numeroSql(numeroTresField.getText().toString().trim());
                }

                // The draw check comes first, then the first number is required; the second and
                // third numbers are optional.
                if(sorteoSpinner.getCount()==0)
                {
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }
                else if(!numeroField.getText().toString().trim().equals(""))
                {
                    // Delete followed by insert keeps a single row of winning numbers per date and
                    // draw, so saving again replaces the earlier numbers.
                    obj.execRaw("delete from numeros_ganadores where strftime('%d-%m-%Y',fecha)='"+fechaField.getText().toString()+"'  and sorteo="+sorteo[0]);
                    obj.execRaw("insert into numeros_ganadores(fecha,sorteo,numero,numerodos,numerotres) values('"+fecha_sorteo_final+"',"+id_sorteo+","+num+","+num2+","+num3+")");

                    // Cleared before refilling so repeated searches do not accumulate rows.
                    winners.clear();

                    // Joins sale header, sale lines and draw type for valid sales ('V') on this
                    // number, date and draw. Column 4 is the stake, 6 is stake times return (e.g.
                    // 1000 × 80 = 80000), 7 is the header id and 8 is the paid flag.
                    Cursor cursor=obj.rawQuery("select enc.fechadesorteo,enc.cliente,det.numero,tipo.descripcion,det.monto,tipo.retorno,det.monto*tipo.retorno ganancia,enc.id factura,enc.pagada from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo"+
                            "\twhere estado='V' and  enc.id=det.id and enc.tiposorteo=tipo.id and det.numero="+num+" and strftime('%d-%m-%Y',enc.fechadesorteo)='"+fechaField.getText().toString()+"' and tipo.id ="+sorteo[0]);

                    if (cursor.moveToFirst()) {
                        do
                        { Profile user=new Profile();
                            user.setInvoice(cursor.getString(7));
                            user.setPaid(cursor.getString(8));
                            user.setClient("-"+cursor.getString(1));
                            // The prefix marks the place; profit stays unformatted because
                            // PrintTask sums it with Integer.parseInt.
                            user.setAmount("Monto(1ero): ₡"+formatMoney(cursor.getString(4)));
                            user.setProfit(cursor.getString(6));
                            winners.add(user);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();




                    if(!numeroDosField.getText().toString().trim().equals(""))
                    {
                        // Same query as the first place, but paid with retornosegundo.
                        Cursor segundoCursor=obj.rawQuery("select enc.fechadesorteo,enc.cliente,det.numero,tipo.descripcion,det.monto,tipo.retornosegundo,det.monto*tipo.retornosegundo ganancia,enc.id factura,enc.pagada from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo"+
                                "\twhere estado='V' and  enc.id=det.id and enc.tiposorteo=tipo.id and det.numero="+num2+" and strftime('%d-%m-%Y',enc.fechadesorteo)='"+fechaField.getText().toString()+"' and tipo.id ="+sorteo[0]);
                        if (segundoCursor.moveToFirst()) {
                            do
                            { Profile user=new Profile();
                                user.setInvoice(segundoCursor.getString(7));
                                user.setPaid(segundoCursor.getString(8));
                                user.setClient("-"+segundoCursor.getString(1));
                                user.setAmount("Monto(2do): ₡"+formatMoney(segundoCursor.getString(4)));
                                user.setProfit(segundoCursor.getString(6));
                                winners.add(user);

                            } while (segundoCursor.moveToNext());
                        }
                        segundoCursor.close();

                    }



                    if(!numeroTresField.getText().toString().trim().equals(""))
                    {
                        // Same query again, paid with retornotercero.
                        Cursor tercerCursor=obj.rawQuery("select enc.fechadesorteo,enc.cliente,det.numero,tipo.descripcion,det.monto,tipo.retornotercero,det.monto*tipo.retornotercero ganancia,enc.id factura,enc.pagada from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo"+
                                "\twhere estado='V' and  enc.id=det.id and enc.tiposorteo=tipo.id and det.numero="+num3+" and strftime('%d-%m-%Y',enc.fechadesorteo)='"+fechaField.getText().toString()+"' and tipo.id="+sorteo[0]);
                        if (tercerCursor.moveToFirst()) {
                            do
                            { Profile user=new Profile();
                                user.setInvoice(tercerCursor.getString(7));
                                user.setPaid(tercerCursor.getString(8));
                                user.setClient("-"+tercerCursor.getString(1));
                                user.setAmount("Monto(3ro): ₡"+formatMoney(tercerCursor.getString(4)));
                                user.setProfit(tercerCursor.getString(6));
                                winners.add(user);

                            } while (tercerCursor.moveToNext());
                        }
                        tercerCursor.close();

                    }

                    // The id is taken again from the spinner text with the same "-" split used
                    // above.
                    String esreventado=obj.queryScalar("Select  es_reventado  from tipossorteo where id="+sorteoSpinner.getSelectedItem().toString().split("-")[0]);

                    if(esreventado.equals("S") && reventadoSwitch.isChecked())
                    {

                        // Uses the first winning number with montoreven and retornoreven, and is
                        // further restricted to rows with es_reventado='S'.
                        Cursor reventadoCursor=obj.rawQuery("select enc.fechadesorteo,enc.cliente,det.numero,tipo.descripcion,det.montoreven,tipo.retornoreven,det.montoreven*tipo.retornoreven ganancia,enc.id factura,enc.pagada from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo"+
                                "\twhere es_reventado='S' and estado='V' and  enc.id=det.id and enc.tiposorteo=tipo.id and det.numero="+num+" and strftime('%d-%m-%Y',enc.fechadesorteo)='"+fechaField.getText().toString()+"' and tipo.id ="+sorteo[0]);

                        if (reventadoCursor.moveToFirst()) {
                            do
                            { Profile user=new Profile();
                                user.setInvoice(reventadoCursor.getString(7));
                                user.setPaid(reventadoCursor.getString(8));
                                user.setClient("-"+reventadoCursor.getString(1));
                                user.setAmount("Monto(Reven): ₡"+formatMoney(reventadoCursor.getString(4)));
                                user.setProfit(reventadoCursor.getString(6));
                                // Only lines with a positive montoreven are listed, so a ticket
                                // with a reventado stake of 0 is skipped.
                                if(Integer.parseInt(reventadoCursor.getString(4))>0)
                                {
                                    winners.add(user);
                                }

                            } while (reventadoCursor.moveToNext());
                        }
                        reventadoCursor.close();

                    }



                    // Called once after all queries, so the list redraws with every place
                    // included.
                    adapter.notifyDataSetChanged();
                    return;

                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Ingrese El Número Ganador", Toast.LENGTH_LONG).show();
                    return;
                }

            }


        });

        // The id 1111 is matched in onCreateDialog; the deprecated managed-dialog API creates the
        // picker there.
        btnCambiarFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1111);
            }
        });

        // Choosing a different draw reloads that draw's stored numbers for the current date.
        sorteoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cargarNumeros();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // Every change to the date text, including one made by the date picker, reloads the stored
        // numbers for the new date.
        fechaField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cargarNumeros();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same checks as the search button, so nothing prints without a first
                // winning number.
                if(sorteoSpinner.getCount()==0)
                {
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }
                else if(!numeroField.getText().toString().trim().equals("")) {

                    // Passes draw label, date and first number. The winners themselves come from
                    // the search run here first.
                    btnBuscar.performClick();
                    // performClick runs the search listener synchronously on the UI thread, so
                    // winners is already refilled when the task starts.
                    new PrintTask().execute(sorteoSpinner.getSelectedItem().toString(),fechaField.getText().toString(),numeroField.getText().toString());
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Ingrese El Número Ganador", Toast.LENGTH_LONG).show();
                }

            }


        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Any other id returns null.
            case 1111:
                DatePickerDialog _date = new DatePickerDialog(this, dateListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                return _date;
        }
        return null;
    }

    /**
     * Converts the picker's values to the dd-MM-yyyy text used by fechaField and the queries.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // DatePicker months are zero-based, so 0 becomes 1 for the first month.
            monthOfYear++;
            String ano=String.valueOf(year);
            String mes;
            String dia;

            // Pads to two digits, e.g. month 3 becomes "03"; a day of 15 stays "15".
            mes=String.valueOf(monthOfYear).length()==1?"0"+String.valueOf(monthOfYear):String.valueOf(monthOfYear);
            dia=String.valueOf(dayOfMonth).length()==1?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);

            String fechaFinal=dia+"-"+mes+"-"+ano;

            // Triggers the TextWatcher, which reloads the stored numbers.
            fechaField.setText(fechaFinal);
        }
    };


    /**
     * Its parameters are the spinner label, the date text and the first winning number. It reads
     * the activity's winners list from the background thread and returns a status code that
     * onPostExecute turns into a toast.
     */
    class PrintTask extends AsyncTask<String, String, String> {
        ProgressDialog pDialog = new ProgressDialog(ReporteGanadores.this);

        String sorteo,fecha,numero;


        /**
         * Prepends (linea - length)/2 + 1 spaces, because the loop runs to espacioizq inclusive:
         * width 47 and 11 characters give 19 spaces. Text longer than the width gets at most one
         * space, and no right padding is added.
         */
        private String padCenter(String txt, int linea)
        {
            int espacioizq=(linea-txt.length())/2;
            String linea1="";

            for(int x=0;x<=espacioizq;x++)
            {
                linea1=linea1+" ";
            }
            linea1=linea1+txt;
            return linea1;
        }

        /**
         * Each status code maps to one toast; a code not listed here shows nothing.
         */
        private void showResultMessage(String data)
        {
            if(data.equals("ok"))
                Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            if(data.equals("error_db"))
                Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            if(data.equals("error_ei"))
                Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            if(data.equals("error_ba"))
                Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            if(data.equals("error_ef"))
                Toast.makeText(getApplicationContext(), "Error en Facturacion: "+printError, Toast.LENGTH_LONG).show();
        }

        protected String doInBackground(String... data) {


            sorteo=data[0];
            fecha=data[1];
            numero=data[2];
            int total=0;
            try {
                // A missing pairing returns "error_ba" and a failed connection returns "error_ei";
                // nothing is read from the database until both succeed.
                if (printer.findPairedDevice(ReporteGanadores.this)) {
                    if (printer.connect(ReporteGanadores.this)) {

                        TicketDatabase obj_db=TicketDatabase.getInstance(getApplicationContext());

                        String[] sorteoString= sorteo.split("-");
                        String negocio_db=obj_db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");
                        // Total sales is the sum of the regular stakes of valid lines for this
                        // date and draw; ifnull gives 0 when there are none, so parseInt gets a
                        // number.
                        int total_ventas=Integer.parseInt(obj_db.queryScalar("SELECT ifnull(sum(det.monto),0) monto  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',fechadesorteo)='"+fecha+"' and enc.tiposorteo ="+sorteoString[0]));

                        String nueva_linea=obj_db.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        // The configuration value "nueva" selects "\n"; any other value keeps
                        // "\r".
                        String linefeed="\r";

                        if(nueva_linea.equals("nueva"))
                            linefeed="\n";

                        String tipoImpresora=obj_db.queryScalar("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        // The centring width is 47 by default and 31 for the "58mm" printer type,
                        // with matching separator lines.
                        int lineas=47;
                        String linea="------------------------------------------------";
                        String lineaIgual="================================================";



                        if(tipoImpresora.equals("58mm"))
                        {
                            lineas=31;
                            linea="--------------------------------";
                            lineaIgual="================================";
                        }

                        String footer="";


                        footer=footer+linea+linefeed;
                        footer=footer+padCenter(negocio_db,lineas)+linefeed;
                        footer=footer+linea+linefeed;
                        footer=footer+"REPORTE DE GANADORES"+linefeed;
                        footer=footer+"SORTEO: "+sorteo+linefeed;
                        footer=footer+"FECHA: "+fecha+linefeed;
                        String num=numero;
                        // A one-digit number is padded to two digits, e.g. "7" prints as "07";
                        // only the first winning number appears on the report.
                        num=num.length()==1?"0"+num:num;
                        footer=footer+"NUMERO: "+num+linefeed;
                        footer=footer+lineaIgual+linefeed;
                        if(!winners.isEmpty())
                        { for (Profile Ganador : winners) {

                            footer=footer+"Factura: "+Ganador.getInvoice()+linefeed;
                            footer=footer+"Cliente: "+Ganador.getClient()+linefeed;
                            footer=footer+"Monto: "+Ganador.getAmount()+linefeed;
                            footer=footer+"Ganancia: "+Ganador.getProfit()+linefeed;
                            // The payout total sums every winner's profit, including the reventado
                            // rows.
                            total=total+Integer.parseInt(Ganador.getProfit());
                        }
                        }

                        // Also reached when winners exist but all their profits are 0.
                        if(total==0)
                        {
                            footer=footer+linefeed;
                            footer=footer+"No hay Ganadores."+linefeed;
                            footer=footer+linefeed;
                        }
                        footer=footer+lineaIgual+linefeed;
                        footer=footer+"TOTAL DE VENTAS: "+formatMoney(String.valueOf(total_ventas))+" "+linefeed;
                        footer=footer+"TOTAL A PAGAR: "+formatMoney(String.valueOf(total))+" "+linefeed;

                        // Sales of 50000 against a payout of 80000 print "PERDIDA: 30,000"; equal
                        // totals print a GANANCIA of 0.
                        if(total_ventas>=total)
                            footer=footer+"GANANCIA: "+formatMoney(String.valueOf(total_ventas-total))+" "+linefeed;
                        else
                            footer=footer+"PERDIDA: "+formatMoney(String.valueOf(total-total_ventas))+" "+linefeed;


                        // The trailing blank lines feed paper past the end of the report.
                        footer=footer+linefeed;



                        footer=footer+linefeed;
                        footer=footer+linefeed;
                        footer=footer+linefeed;

                        printer.printTextAndClose(footer,ReporteGanadores.this);


                        printer.disconnect();
                        return "ok";
                    }
                    else
                    {
                        return "error_ei";
                    }
                }
                else
                {
                    return "error_ba";
                }


            }
            catch (Exception ex)
            { printer.disconnect();
                printError=ex.getMessage();
                return "error_ef";

            }

        }

        /**
         * Runs on the UI thread, so it can dismiss the progress dialog and show the result toast.
         */
        protected void onPostExecute(String data) {

            pDialog.dismiss();
            Log.e("onPostExecute=",""+data);
            showResultMessage(data);

        }


        @Override

        protected void onPreExecute() {

            pDialog.setTitle("         Imprimiendo");

            pDialog.setMessage("Enviando datos a Impresora....");
            pDialog.setIcon(R.mipmap.imprimir);

            pDialog.setIndeterminate(false);

            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);

            pDialog.show();
        }

    }
}
