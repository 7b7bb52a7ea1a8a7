/*
 * Backs a RecyclerView of invoices and wires each row's buttons to local database work, printing
 * and uploads. Rows are bound from the shared items list. Button handlers read that list by their
 * bind-time position, change the database through TicketDatabase, copy the change into items and
 * call refresh so the rows rebind. Annulment runs in a fixed order: mark the invoice 'N', export
 * Excel reports of the remaining valid sales, then let AnnulTask upload per-number totals and
 * restore 'V' if the reply lacks the success word. ReprintTask sends a text ticket to a Bluetooth
 * printer, and ImageTask builds the same text for an image screen.
 */
package app.adapter;

import app.db.DrawResult;
import app.db.NumberItem;
import app.db.TicketDatabase;
import app.printing.BluetoothPrinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lorradex.numberpos.CrearPapelito;
import com.lorradex.numberpos.crea_papelito_img;
import com.lorradex.tiemposaj.R;

import reports.AppConfig;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import jxl.write.WriteException;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> {

    /**
     * Shared, mutable list of rows. Handlers and tasks update status and condition in place so
     * that refresh() can redraw without querying again.
     */
    List<DrawResult> items;
    /**
     * Used for dialogs, toasts, activity launches and the database. ReprintTask casts it to
     * Activity, so with any other Context the cast throws inside its try and the result is
     * error_ef.
     */
    Context context;
    /**
     * Writes the Excel files in exportExcelReport.
     */
    AppConfig reportWriter=new AppConfig();

    /**
     * English symbols fix the grouping separator to ',' whatever the device locale, so
     * formatAmount turns 12500 into "12,500".
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    public InvoiceAdapter(Context context, List<DrawResult> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_facturas, null);
        ViewHolder mh = new ViewHolder(view);
        return mh;
    }

    /**
     * d is a dd-mm-yyyy date matched against strftime('%d-%m-%Y') of the draw date. sorteo has the
     * form "typeId-description", and only the part before the first '-' reaches the SQL, so a
     * description that contains '-' still works. Two per-number aggregates go to
     * reportWriter.writeExcel, tagged "monto" and "montoreven".
     */
    private void exportExcelReport(String d, String sorteo) {

        ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> values_reven = new ArrayList<HashMap<String, String>>();

        TicketDatabase db=TicketDatabase.getInstance(context);
        String[] partesSorteo=sorteo.split("-");
        String excelName=sorteo;
        String negocio,retorno,monto;
        String numero;
        // negocio is the business name from configuracion and retorno is the first-place return of
        // this draw type; both are passed into the report.
        negocio=db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");
        retorno=db.queryScalar("Select  retorno  from tipossorteo where id="+partesSorteo[0]);

        // Both queries group by number and differ only in the summed column. They count only 'V'
        // invoices, and annulInvoice marks the invoice 'N' before calling here, so its amounts are
        // already left out.
        Cursor c=db.rawQuery("SELECT fechadesorteo,tipo.descripcion,numero,sum(det.monto) monto  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',enc.fechadesorteo)='"+d+"' and enc.tiposorteo="+partesSorteo[0]+" group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc");
        Cursor c_reven=db.rawQuery("SELECT fechadesorteo,tipo.descripcion,numero,sum(det.montoreven) monto  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',enc.fechadesorteo)='"+d+"' and enc.tiposorteo="+partesSorteo[0]+" group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc");

        if(c.moveToFirst()){
            do {
                monto =c.getString(3);
                numero = c.getString(2);

                // Single-digit numbers get a leading zero, so "7" is written as "07".
                if(numero.length()==1){
                    numero="0"+numero;
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("numero", numero);
                map.put("monto", monto);
                values.add(map);

                int mont=Integer.parseInt(monto);

            }while (c.moveToNext());
        }else{
            // An empty cursor only shows a toast; writeExcel still runs, with an empty list.
            Toast.makeText(context,"Vacio",Toast.LENGTH_LONG).show();
        }

        if(c_reven.moveToFirst()){
            do {
                monto =c_reven.getString(3);
                numero = c_reven.getString(2);

                if(numero.length()==1){
                    numero="0"+numero;
                }

                HashMap<String, String> map_reven = new HashMap<String, String>();
                map_reven.put("numero", numero);
                map_reven.put("monto", monto);
                values_reven.add(map_reven);
            }while (c_reven.moveToNext());
        }else{
            Toast.makeText(context,"Vacio",Toast.LENGTH_LONG).show();
        }

        try {
            // An IOException or WriteException from either write skips the success toast and the
            // folder check, and the error message is shown instead.
            reportWriter.writeExcel(values,sorteo,d,negocio,retorno,"monto");
            reportWriter.writeExcel(values_reven,sorteo,d,negocio,retorno,"montoreven");
            Toast.makeText(context,"Se ha creado el reporte en excel",Toast.LENGTH_LONG).show();
            String file_name=excelName+"-"+d+".xls";

            // The Download/Reporte Tiempos folder under external storage is created here if it is
            // missing. mkdir creates only that last level, and a SecurityException is logged and
            // treated as not created.
            File rutaSD = Environment.getExternalStorageDirectory();
            File carpeta_excel = new File(rutaSD, "/Download/Reporte Tiempos");
            File archivo_fuente = new File(rutaSD, "/Download/Reporte Tiempos/"+ file_name );

            if(!carpeta_excel.exists()){
                boolean isCreated=false;
                try {
                    isCreated = carpeta_excel.mkdir();
                } catch (SecurityException se) {
                   se.printStackTrace();
                }
                if(isCreated){
                    Toast.makeText(context,"Se creó el directorio Reporte Tiempos",Toast.LENGTH_LONG).show();
                }
            }



        } catch (IOException | WriteException e) {
            Toast.makeText(context,"Error al crear el reporte: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // Returns the spaces needed to pad a text of the given length up to column i.
    private String padNumber(String numero,int i){
        // Produces one space more than the gap. For "1,000" (length 5) and i=6 the loop runs for
        // p=5 and p=6 and returns two spaces, and padNumber("", 7) gives eight. Texts longer than
        // i get a fixed two spaces.
        String retornar="";
        String num_complento=numero;

        if(num_complento.length()<=i){
            for(int p=num_complento.length();p<=i;p++){
                retornar=retornar+" ";
            }
        }else{
            retornar="  ";
        }

        return retornar;
    }

    /**
     * Parses the amount as an int and groups the thousands, so "12500" gives "12,500". Non-integer
     * text throws, and ReprintTask and ImageTask turn that into error_ef.
     */
    private String formatAmount(String amount){
        int monto_reformat=Integer.parseInt(amount);
        DecimalFormat formateador = new DecimalFormat("###,###",symbols);
        return formateador.format(monto_reformat);
    }

    /**
     * Maps the tasks' result codes to toasts. Codes other than ok, error_db, error_ei, error_ba
     * and error_ef show nothing.
     */
    private void showPrintResult(String result){

        if(result.equals("ok")) {
            Toast.makeText(context, "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
        }

        if(result.equals("error_db")) {
            Toast.makeText(context, "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
        }

        if(result.equals("error_ei")) {
            Toast.makeText(context, "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
        }

        if(result.equals("error_ba")) {
            Toast.makeText(context, "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
        }
        if(result.equals("error_ef")) {
            Toast.makeText(context, "Error en Facturacion.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the new condition straight to ventatiemposenc and refreshes. The caller must also
     * update items, because refresh only rebinds from the in-memory list.
     */
    private void updateCondition(String factura,String condicion) {
        TicketDatabase db=TicketDatabase.getInstance(context);
        String sql="update ventatiemposenc set condicion='"+condicion+"' where id="+factura;
        db.execRaw(sql);
        this.refresh();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.lblInvoice.setText(String.valueOf(items.get(position).getLabel()));
        holder.lblClient.setText(String.valueOf(items.get(position).getClient()));
        holder.lblAmount.setText(String.valueOf(items.get(position).getAmount()));

        // Annulled invoices ('N') show the cancelled image and hide the cancel button; INVISIBLE
        // rather than GONE keeps the button's layout space. Any other status sets both views back,
        // which is needed because recycled holders keep the previous row's visibility.
        String estado=items.get(position).getStatus();
        if(estado.equals("N")){
            holder.imgCancelled.setVisibility(View.VISIBLE);
            holder.btnCancel.setVisibility(View.INVISIBLE);
        }else{
            holder.imgCancelled.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);
        }

        // Shows the current condition, contado or credito, which the click handler below toggles.
        holder.btnCondition.setText(items.get(position).getCondition());

        holder.btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the invoice's lines as strings for CrearPapelito. Amount 500 on number
                // 7 gives "500X07", or "500,200X07" for a reventado draw type whose montoreven is
                // 200.
                String id = items.get(position).getId();

                ArrayList<String> numbers=new ArrayList<>();

                TicketDatabase db=TicketDatabase.getInstance(context);
                Cursor c=db.rawQuery("Select monto,numero,montoreven from ventatiemposdet where id="+id);
                String cliente=db.queryScalar("Select cliente from ventatiemposenc where id="+id);

                // tipo has the form "typeId-description", the same shape that exportExcelReport
                // expects for sorteo.
                String tipo=db.queryScalar("Select tipo.id||'-'||tipo.descripcion from ventatiemposenc enc,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+id);

                // es_reventado 'N' selects the short form without montoreven; any other value adds
                // it.
                String es_reventado=db.queryScalar("Select  es_reventado from tipossorteo where id=(select tiposorteo from ventatiemposenc where id="+id+")");

                if(c.moveToFirst()){
                    do {

                        String monto="";
                        String numero="";
                        String montoreven="";

                        monto = c.getString(0);
                        numero = c.getString(1);
                        montoreven = c.getString(2);

                        if(numero.length()==1){
                            numero="0"+numero;
                        }

                        if(es_reventado.equals("N")) {
                            numbers.add(monto + "X" + numero);
                        }else{
                            numbers.add((monto + ","+montoreven + "X" + numero));
                        }

                    }while (c.moveToNext());

                    // The copy screen opens only when the invoice has at least one detail row; the
                    // cursor is closed either way.
                    Intent i=new Intent(context, CrearPapelito.class);
                    i.putStringArrayListExtra("numeros",numbers);
                    i.putExtra("cliente",cliente);
                    i.putExtra("sorteo",tipo);

                    context.startActivity(i);

                }
                c.close();

            }
        });

        // Cancel goes through CancelClickListener's confirmation dialog, whose SI button ends in
        // annulInvoice.
        holder.btnCancel.setOnClickListener(new CancelClickListener(this, position));

        holder.btnCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad=new AlertDialog.Builder(context);
                ad.setMessage("el estado de la factura cambiara, está seguro?").setCancelable(false).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Toggles between contado and credito; any stored value other than contado
                        // becomes contado.
                        String id=items.get(position).getId();
                        String condicion=items.get(position).getCondition();

                        String nuevaCondicion="contado";
                        if(condicion.equals("contado")){
                            nuevaCondicion="credito";
                        }

                        // updateCondition changes only the database. setCondition copies the
                        // change into items, which is what rebinding reads.
                        updateCondition(id,nuevaCondicion);
                        items.get(position).setCondition(nuevaCondicion);
                        refresh();
                    }
                }).setNegativeButton("NO",null).show();
            }
        });

        holder.btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad=new AlertDialog.Builder(context);
                // Reimprimir sends the invoice to the Bluetooth printer through ReprintTask, and
                // Generar Imagen builds the same text in ImageTask and opens the image screen.
                // Both pass the invoice id followed by two empty strings.
                ad.setMessage("Que Desea Hacer?").setCancelable(false).setPositiveButton("Reimprimir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String factura=items.get(position).getId();
                        new ReprintTask().execute(factura,"","");
                    }
                }).setNegativeButton("Generar Imagen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String factura=items.get(position).getId();
                        new ImageTask().execute(factura,"","");
                    }
                }).show();

            }
        });
    }


    /**
     * Runs the print job off the main thread. doInBackground returns a status code, and
     * onPostExecute dismisses the progress dialog and shows that code's toast through
     * showPrintResult. The ProgressDialog is built when the task is constructed, using the
     * adapter's context.
     */
    class ReprintTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(context);
        String idFacturada;

        /**
         * Pads to seven characters: the inclusive loop adds 7 minus length spaces, so "500" gets
         * four spaces. Text of seven or more characters comes back unchanged.
         */
        private String padRight(String palabra) {
            int largo = 6;
            int largo_act = palabra.length();

            if (largo_act <= largo) {
                for (int p = largo_act; p <= largo; p++) {
                    palabra = palabra + " ";
                }
            }

            return palabra;
        }

        @Override
        protected String doInBackground(String... arg0) {

            idFacturada = arg0[0];
            String NombreVendedor = arg0[1];
            String TotalFactura = arg0[2];
            BluetoothPrinter impre=new BluetoothPrinter();

            try {

                // A paired device must be found (otherwise error_ba) and connected (otherwise
                // error_ei) before anything is queried. Any later exception, including a
                // NumberFormatException from formatAmount, disconnects the printer and yields
                // error_ef.
                if (impre.findPairedDevice((Activity)context)) {

                    if (impre.connect((Activity)context)) {
                        String encabezado = "";
                        String Detalle = "";
                        String numbers = "";

                        TicketDatabase db=TicketDatabase.getInstance(context);
                        Cursor c=db.rawQuery("Select monto,numero,montoreven from ventatiemposdet where id="+idFacturada);
                        // Lists each distinct amount on this invoice with how many detail rows
                        // carry it; the grouped layout is driven by it.
                        Cursor agrupar_nums=db.rawQuery("select distinct(det.monto),count(*) conteo from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo	where enc.id=det.id and enc.tiposorteo=tipo.id and  enc.id="+idFacturada+" group by det.monto");
                        // Grouping is on only when agrupa_nums is 'si' and the draw type is not
                        // reventado. A tipo_impresora of '58mm' selects the narrower spacing.
                        String agrupa_nums=db.queryScalar("select ifnull(parametros,'no') valor from configuracion where descripcion='agrupa_nums'");
                        String tipoImpresora=db.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='tipo_impresora'");
                        String es_reventado=db.queryScalar("Select  es_reventado from tipossorteo where id=(select tiposorteo from ventatiemposenc where id="+idFacturada+")");
                        String fechadesorteo=db.queryScalar("Select  strftime('%d-%m-%Y',fechadesorteo) as fechadesorteo  from ventatiemposenc where id="+idFacturada);
                        String tstamp=db.queryScalar("Select  tstamp as fechadesorteo  from ventatiemposenc where id="+idFacturada);
                        String cliente=db.queryScalar("Select cliente from ventatiemposenc where id="+idFacturada);
                        String sumatotal=db.queryScalar("Select sum(monto)+sum(montoreven) monto from ventatiemposdet where id="+idFacturada);
                        String sorteo=db.queryScalar("Select tipo.descripcion from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                        String negocio=db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");
                        String telefono=db.queryScalar("Select  parametros  from configuracion where descripcion='telefono'");
                        // Appended right after the invoice number: empty for 'V', "(Anulada)" for
                        // 'N' and "error" for any other status.
                        String anulada=db.queryScalar("Select  case when estado='V' then '' when estado='N' then '(Anulada)'else 'error' end from  ventatiemposenc where id="+idFacturada);
                        String retorno=db.queryScalar("Select tipo.retorno from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                        String retornoSegundo=db.queryScalar("Select tipo.retornosegundo from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                        String retornoTercero=db.queryScalar("Select tipo.retornotercero from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                        String msj_impre=db.queryScalar("select ifnull(parametros,'No configurado') valor from configuracion where descripcion='msj_impre'");

                        // Only 'nueva' gives "\n"; 'doble_retorno' and every other value give
                        // "\r".
                        String nueva_linea = db.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        if(nueva_linea.equals("nueva")){
                            nueva_linea="\n";
                        }else if(nueva_linea.equals("doble_retorno")){
                            nueva_linea="\r";
                        }else{
                            nueva_linea="\r";
                        }


                        encabezado=negocio+nueva_linea;
                        // The phone line is added only when the telefono setting is not empty.
                        if(!telefono.equals("")) {
                            encabezado=encabezado              + "Tel.:" + telefono+nueva_linea;
                        }
                        // Ticket data is sent to the printer separately from the business header
                        String datosPapelito = "PAPELITO: " + idFacturada+anulada+nueva_linea;
                        datosPapelito=datosPapelito              + "SORTEO: " + sorteo+nueva_linea;
                        datosPapelito=datosPapelito              + "FECHA: " + fechadesorteo+nueva_linea;
                        datosPapelito=datosPapelito              + "REIMPRESION"+nueva_linea;

                        if(es_reventado.equals("N")) {
                            numbers=numbers+"Monto     Num"+nueva_linea;
                        }else{
                            numbers=numbers+"Num    Monto       Reven"+nueva_linea;
                        }

                        // Grouped layout: one block per amount listing every number carrying that
                        // amount. For each amount the whole detail cursor is scanned again from
                        // the start, and rows are matched by exact amount text.
                        if(agrupa_nums.equals("si")&&es_reventado.equals("N")){
                            if(agrupar_nums.moveToFirst()){
                                do {
                                    String monto=agrupar_nums.getString(0);
                                    String cant_num=agrupar_nums.getString(1);

                                    String nueva_lin;
                                    if(tipoImpresora.equals("58mm")) {
                                        // On 58mm the amount is followed by padNumber(amount, 5)
                                        // spaces and "X ". Wider printers get a four-space lead
                                        // and padNumber(amount, 6). For "500" that is three spaces
                                        // on 58mm and four on the wider layout.
                                        nueva_lin = formatAmount(monto) + padNumber(formatAmount(monto), 5) + "X ";
                                    }else{
                                        nueva_lin = "    "+formatAmount(monto) + padNumber(formatAmount(monto), 6) + "X ";
                                    }

                                    if(c.moveToFirst()){
                                        int j=1;
                                        do {
                                            String monto_act=c.getString(0);
                                            String numero_act=c.getString(1);
                                            if(numero_act.length()==1){
                                                numero_act="0"+numero_act;
                                            }

                                            if(monto.equals(monto_act)){
                                                // j counts the matches for this amount. The 1st,
                                                // 4th, 7th and later such numbers start a printed
                                                // line with no separator, and the others are joined
                                                // with "x".
                                                if (j - 1 == 0 || (j - 1) % 3 == 0) {
                                                    nueva_lin = nueva_lin + numero_act;
                                                } else {
                                                    nueva_lin = nueva_lin + "x" + numero_act;
                                                }

                                                // three numbers per line
                                                if(j%3==0){
                                                    // A break is added only if more numbers remain, by
                                                    // the count from agrupar_nums. Continuation lines
                                                    // are indented 8 spaces on 58mm and 13 otherwise.
                                                    // Example on 58mm with 500 on 07, 12, 33 and 45:
                                                    // "500   X 07x12x33", then a break, 8 spaces and
                                                    // "45".
                                                    if(j<Integer.parseInt(cant_num)) {
                                                        nueva_lin = nueva_lin +nueva_linea;
                                                        if(tipoImpresora.equals("58mm")) {
                                                            nueva_lin = nueva_lin + padNumber("", 7);
                                                        }else{
                                                            nueva_lin = nueva_lin + padNumber("", 12);
                                                        }
                                                    }
                                                }
                                                j=j+1;
                                            }
                                        }while (c.moveToNext());

                                        numbers=numbers+nueva_lin+nueva_linea;
                                    }

                                }while (agrupar_nums.moveToNext());
                                agrupar_nums.close();
                                c.close();
                            }
                        }else {

                            // Ungrouped layout with one detail row per line. Plain draws print the
                            // amount padded to seven characters followed by the number. Reventado
                            // draws print the number, then the padded amount, then the formatted
                            // montoreven.
                            if (c.moveToFirst()) {
                                do {

                                    String monto = "";
                                    String numero = "";
                                    String montoreven = "";

                                    monto = c.getString(0);
                                    numero = c.getString(1);
                                    montoreven = c.getString(2);

                                    if (numero.length() == 1) {
                                        numero = "0" + numero;
                                    }

                                    if(es_reventado.equals("N")) {
                                        numbers = numbers + padRight(formatAmount(monto)) + numero +nueva_linea ;
                                    }else{
                                        numbers = numbers + numero + " "+padRight(formatAmount(monto)) + formatAmount(montoreven) +nueva_linea ;
                                    }

                                } while (c.moveToNext());
                                c.close();
                            }
                        }
                        agrupar_nums.close();
                        c.close();

                        // sumatotal adds monto and montoreven over every detail row, so the TOTAL
                        // includes reventado amounts.
                        numbers = numbers +nueva_linea + "TOTAL: " + formatAmount(sumatotal) +nueva_linea;

                        Detalle += ("CLIENTE: " + cliente+nueva_linea);
                        Detalle += (tstamp+nueva_linea);
                        // The first-place return always appears. Second and third are added only
                        // when their stored text is not "0".
                        Detalle += ("*Pagamos " + retorno + " al 1ro");

                        if(!retornoSegundo.equals("0")){
                            Detalle += ", " + retornoSegundo + " al 2do";
                        }
                        if(!retornoTercero.equals("0")){
                            Detalle += ", " + retornoTercero + " al 3ro";
                        }

                        Detalle+=" "+nueva_linea;
                        Detalle+=msj_impre+nueva_linea;
                        Detalle+=" "+nueva_linea;

                        // The ticket goes out in four sections: business header, ticket data,
                        // number lines with the total, and a footer with client, timestamp,
                        // returns and message.
                        impre.printTicket(encabezado,datosPapelito,numbers,Detalle,(Activity)context);



                        impre.disconnect();
                        return "ok";

                    } else {
                        return "error_ei";
                    }
                } else {
                    return "error_ba";
                }
            } catch (Exception ex) {
                impre.disconnect();
                return "error_ef";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the job; only here is the dialog opened in
            // onPreExecute closed.
            progressDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            showPrintResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up for the whole printer session.
            progressDialog.setTitle("         Reimprimiendo fact. ");
            progressDialog.setMessage("Enviando datos a Impresora....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Widens text of exactly 8, 10 or 11 characters to 9, 13 or 15 by adding 1, 3 or 4 spaces;
     * other lengths pass through. ImageTask applies it to "amount X number" text: "500 X 07" (8)
     * gets one space and "1,000 X 07" (10) gets three.
     */
    private String padCode(String codigo){

        String retorno=codigo;
        if(codigo.length()==8){
            retorno=retorno+" ";
        }

        if(codigo.length()==10){
            retorno=retorno+"   ";
        }

        if(codigo.length()==11){
            retorno=retorno+"    ";
        }

        return retorno;
    }

    /**
     * The annulment sequence started from ConfirmCancelListener. The invoice is set to 'N' first,
     * so the Excel export and AnnulTask's upload, which count only 'V' invoices, already leave it
     * out. tipo, the dd-mm-yyyy draw date and the description identify the draw, and
     * "tipo-descripcion" names the report.
     */
    final void annulInvoice(String id,final Integer pos) {

        TicketDatabase db=TicketDatabase.getInstance(context);
        db.execRaw("update ventatiemposenc set estado='N' where id="+id);

        String tipo=db.queryScalar("select tiposorteo from ventatiemposenc where id="+id);
        String fecha=db.queryScalar("select strftime('%d-%m-%Y',fechadesorteo) from ventatiemposenc where id="+id);
        String descripcion=db.queryScalar("select descripcion from tipossorteo where id in(select tiposorteo from ventatiemposenc where id="+id+")");
        String name=tipo+"-"+descripcion;

        exportExcelReport(fecha,name);

        // The upload runs asynchronously. Its onPostExecute decides whether the 'N' stays or is
        // set back to 'V'.
        new AnnulTask(id,pos).execute(tipo,fecha,descripcion);

        // The row is redrawn as annulled while the upload runs.
        refresh();
    }

    /**
     * Builds the same ticket text as ReprintTask without a printer. The text is kept in fields so
     * onPostExecute can pass it to crea_papelito_img. Unlike ReprintTask, the ticket data lines
     * are part of encabezado instead of a separate section.
     */
    class ImageTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(context);
        String idFacturada;
        String encabezado="";
        String numbers="";
        String detalle="";
        String cliente;
        String fecha_sorteo;
        String nom_sorteo;

        public ImageTask() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            idFacturada = arg0[0];
            String NombreVendedor = arg0[1];
            String TotalFactura = arg0[2];

            try {

                String negocio,retorno,telefono;

                TicketDatabase db=TicketDatabase.getInstance(context);
                Cursor c=db.rawQuery("Select monto,numero,montoreven from ventatiemposdet where id="+idFacturada);
                Cursor agrupar_nums=db.rawQuery("select distinct(det.monto),count(*) conteo from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo	where enc.id=det.id and enc.tiposorteo=tipo.id and  enc.id="+idFacturada+" group by det.monto");
                String agrupa_nums=db.queryScalar("select ifnull(parametros,'no') valor from configuracion where descripcion='agrupa_nums'");
                String tipoImpresora=db.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='tipo_impresora'");
                String es_reventado=db.queryScalar("Select  es_reventado from tipossorteo where id=(select tiposorteo from ventatiemposenc where id="+idFacturada+")");
                fecha_sorteo=db.queryScalar("Select  strftime('%d-%m-%Y',fechadesorteo) as fechadesorteo  from ventatiemposenc where id="+idFacturada);
                String tstamp=db.queryScalar("Select  tstamp as fechadesorteo  from ventatiemposenc where id="+idFacturada);
                cliente=db.queryScalar("Select cliente from ventatiemposenc where id="+idFacturada);
                String sumatotal=db.queryScalar("Select sum(monto)+sum(montoreven) monto from ventatiemposdet where id="+idFacturada);
                nom_sorteo=db.queryScalar("Select tipo.descripcion from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                negocio=db.queryScalar("Select  parametros  from configuracion where descripcion='negocio'");
                telefono=db.queryScalar("Select  parametros  from configuracion where descripcion='telefono'");
                String anulada=db.queryScalar("Select  case when estado='V' then '' when estado='N' then '(Anulada)'else 'error' end from  ventatiemposenc where id="+idFacturada);
                retorno=db.queryScalar("Select tipo.retorno from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                String retornoSegundo=db.queryScalar("Select tipo.retornosegundo from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                String retornoTercero=db.queryScalar("Select tipo.retornotercero from ventatiemposenc enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id="+idFacturada);
                String msj_impre=db.queryScalar("select ifnull(parametros,'No configurado') valor from configuracion where descripcion='msj_impre'");

                // Same newline rule as ReprintTask: "\n" only for 'nueva', "\r" otherwise.
                String nueva_linea = db.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
                if(nueva_linea.equals("nueva")){
                    nueva_linea="\n";
                }else if(nueva_linea.equals("doble_retorno")){
                    nueva_linea="\r";
                }else{
                    nueva_linea="\r";
                }


                encabezado=encabezado  + negocio+nueva_linea;
                if(!telefono.equals("")) {
                    encabezado=encabezado              + "Tel.:" + telefono+nueva_linea;
                }

                encabezado=encabezado              + "PAPELITO: " + idFacturada+anulada+nueva_linea;
                encabezado=encabezado              + "SORTEO: " + nom_sorteo+nueva_linea;
                encabezado=encabezado              + "FECHA: " + fecha_sorteo+nueva_linea;
                encabezado=encabezado              + "REIMPRESION"+nueva_linea;

                // Differs from ReprintTask's grouped layout: there is no "X" marker and no leading
                // indent. The first number follows the amount after padNumber(amount, 6) spaces,
                // and continuation lines are indented 7 spaces. For 500 on 07, 12, 33 and 45:
                // "500", four spaces, "07x12x33", a break, 7 spaces, "45".
                if(agrupa_nums.equals("si")&&es_reventado.equals("N")){
                    if(agrupar_nums.moveToFirst()){
                        do {
                            String montoConteo=agrupar_nums.getString(0);
                            String conteo=agrupar_nums.getString(1);

                            String nueva_lin;
                            nueva_lin = formatAmount(montoConteo);

                            if(c.moveToFirst()){
                                int j=1;
                                do {
                                    String monto_act=c.getString(0);
                                    String numero_act=c.getString(1);
                                    if(numero_act.length()==1){
                                        numero_act="0"+numero_act;
                                    }

                                    if(montoConteo.equals(monto_act)){

                                        if (j == 1) {
                                            nueva_lin = nueva_lin + padNumber(formatAmount(montoConteo), 6)+ numero_act;
                                        }else {
                                            if ((j - 1) % 3 == 0) {
                                                nueva_lin = nueva_lin + numero_act;
                                            } else {
                                                nueva_lin = nueva_lin + "x" + numero_act;
                                            }
                                        }



                                        // three numbers per line
                                        if(j%3==0){
                                            if(j<Integer.parseInt(conteo)) {
                                                nueva_lin = nueva_lin +nueva_linea;
                                                nueva_lin = nueva_lin + padNumber("", 6);
                                            }
                                        }

                                        j=j+1;
                                    }
                                }while (c.moveToNext());

                                numbers=numbers+nueva_lin+nueva_linea;
                            }

                        }while (agrupar_nums.moveToNext());
                        agrupar_nums.close();
                        c.close();
                    }
                }else {
                    if (c.moveToFirst()) {
                        do {

                            String monto = "";
                            String numero = "";
                            String montoreven = "";

                            monto = c.getString(0);
                            numero = c.getString(1);
                            montoreven = c.getString(2);

                            if (numero.length() == 1) {
                                numero = "0" + numero;
                            }

                            // Each line is "amount X number" passed through padCode. A nonzero
                            // montoreven adds a "Reventado:" line with the raw value and a "****"
                            // separator; both end with "\n" whatever the newline setting is.
                            numbers = numbers + padCode(formatAmount(monto)+" X "+numero) +nueva_linea ;

                            if(!montoreven.equals("0")){
                                numbers = numbers + "Reventado: "+montoreven+"\n";
                                numbers = numbers +"****\n";
                            }

                        } while (c.moveToNext());
                        c.close();
                    }
                }
                agrupar_nums.close();
                c.close();

                // The total and footer follow the same rules as ReprintTask but are collected in
                // detalle for the image screen.
                numbers = numbers +nueva_linea + "TOTAL: " + formatAmount(sumatotal)+nueva_linea;
                detalle += ("CLIENTE: " + cliente + nueva_linea);
                detalle += (tstamp +nueva_linea);
                detalle += ("*Pagamos " + retorno + " al 1ro");

                if (!retornoSegundo.equals("0")) {
                    detalle += ", " + retornoSegundo + " al 2do";
                }

                if (!retornoTercero.equals("0")) {
                    detalle += ", " + retornoTercero + " al 3ro";
                }

                detalle+=" "+nueva_linea;
                detalle+=msj_impre+nueva_linea;
                detalle+=" "+nueva_linea;

                // Returning ok with the fields filled lets onPostExecute open the image screen.
                // Any exception returns error_ef, and no screen opens.
                return "ok";
            } catch (Exception ex) {
                return "error_ef";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            // The image screen starts only on ok. cliente_sorteo carries the draw date joined to
            // the invoice id. showPrintResult then shows the same toast as a finished print.
            if(result.equals("ok")){
                Intent i=new Intent(context, crea_papelito_img.class);
                i.putExtra("encabezado",encabezado);
                i.putExtra("nums1",numbers);
                i.putExtra("detalle",detalle);

                i.putExtra("tipo_sorteo",nom_sorteo);
                i.putExtra("fecha_sorteo",fecha_sorteo);
                i.putExtra("cliente_sorteo",fecha_sorteo+idFacturada);
                context.startActivity(i);
            }
            showPrintResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Creando Imagen");
            progressDialog.setMessage("Creando Imagen");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Uploads the per-number totals of the annulled invoice's draw, then keeps or undoes the local
     * annulment. invoice and position let onPostExecute restore the database row and the list
     * item.
     */
    class AnnulTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(context);

        String invoice;
        Integer position;

        public AnnulTask(String invoice, Integer pos) {
            this.invoice = invoice;
            this.position=pos;
        }

        String tipo,fecha;

        @Override
        protected String doInBackground(String... arg0) {

            String regreso="";

            try {
                // Waits two seconds before querying; an interruption is only logged and the work
                // continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tipo = arg0[0];
            fecha = arg0[1];
            String descripcion = arg0[2];

            try  {

                String sql="INSERT INTO `ventastiempos` (fecha,imei,tipo,nombre,numero,monto,montoreven,tstamp) VALUES";

                String IMEI;

                int totalmonto=0;

                List<NumberItem> numbers = new ArrayList<>();
                numbers.clear();

                TicketDatabase db=TicketDatabase.getInstance(context);
                // The union adds a placeholder row (number 999, amount 0) so the upload is never empty
                Cursor c=db.rawQuery("SELECT fechadesorteo,tipo.descripcion,numero,sum(det.monto) monto,sum(det.montoreven) montoreven  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='V' and strftime('%d-%m-%Y',enc.fechadesorteo)='"+fecha+"' and enc.tiposorteo ="+tipo+" group by fechadesorteo,descripcion,det.numero"+" union select '"+fecha+"' fechadesorteo,'"+tipo+"',999,0 monto,0 montoreven order by fechadesorteo,numero asc");

                // Each aggregated row becomes a NumberItem holding the zero-padded number and the
                // summed monto and montoreven as text.
                if(c.moveToFirst()){
                    do {
                        String monto=c.getString(3);
                        String numero = c.getString(2);
                        String montoreven = c.getString(4);

                        if(numero.length()==1){
                            numero="0"+numero;
                        }

                        NumberItem number = new NumberItem();

                        number.setNumero(numero);
                        number.setMonto(monto);
                        number.setMontoReven(montoreven);
                        numbers.add(number);

                    }while (c.moveToNext());
                }
                c.close();

                // The device's ANDROID_ID is sent as the imei value, both inside each SQL tuple
                // and as a form field.
                IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The endpoint is the configured webservices base URL with the upload script path
                // appended.
                String rutaWebServices = db.queryScalar("Select parametros from configuracion where descripcion='webservices'")+"/tiempos/envio_numeros_rapidoV2.php";

                JSONArray array = new JSONArray();

                int j=0;
                if(!numbers.isEmpty()) {

                    for (NumberItem number : numbers) {

                        try{
                            // A comma comes before every tuple except the first, building one
                            // multi-row VALUES list.
                            if(j!=0){
                                sql=sql+",";
                            }

                            // fecha arrives as dd-mm-yyyy and is reordered to yyyy-mm-dd by
                            // rearranging the split parts.
                            String fechaOracle=fecha.split("-")[2]+"-"+fecha.split("-")[1]+"-"+fecha.split("-")[0];
                            String tipoBueno=tipo;

                            String numero=number.getNumero();
                            String monto=number.getMonto();
                            String montoreven=number.getMontoReven();

                            // The total sums only monto; montoreven goes into the tuples but not
                            // into the total.
                            totalmonto=totalmonto+Integer.parseInt(monto);

                            // Single quotes in the description are doubled inside the SQL string.
                            // The timestamp is computed by the receiving database as UTC minus six
                            // hours.
                            sql=sql+"('"+fechaOracle+"','"+IMEI+"','"+tipoBueno+"','"+descripcion.replace("'", "''")+"','"+(numero)+"',"+"'"+monto+"','"+montoreven+"',DATE_ADD(UTC_TIMESTAMP(), INTERVAL -6 HOUR))";

                        }catch(Exception ex){
                            // A failing row adds an error text to regreso, and the loop moves on
                            // to the next number.
                            ex.printStackTrace();
                            regreso+="Error en el envio de datos! \n Intente nuevamente 01 "+ex.getMessage();
                        }

                        j++;
                    }
                }else{

                    try {

                        String fechaOracle=fecha.split("-")[2]+"-"+fecha.split("-")[1]+"-"+fecha.split("-")[0];
                        String tipoBueno=tipo;

                        totalmonto=totalmonto+Integer.parseInt("0");

                        String numero="99";
                        String monto="00";

                        sql=sql+"('"+fechaOracle+"','"+IMEI+"','"+tipoBueno+"','"+tipoBueno+"','"+(numero)+"',"+"'"+monto+"',DATE_ADD(UTC_TIMESTAMP(), INTERVAL -6 HOUR))";

                    }catch(Exception ex){
                        ex.printStackTrace();
                        regreso+="Error en el envio de datos! \n Intente nuevamente 01 "+ex.getMessage();
                    }
                }

                sql+=";";

                try{

                    // Connect, write and read timeouts are 40 seconds each, and OkHttp's automatic
                    // retry on connection failure is turned off.
                    OkHttpClient client=new OkHttpClient().newBuilder().connectTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

                    // The form carries the draw type, device id, yyyy-mm-dd date, the whole INSERT
                    // statement, a fixed version value and the monto total.
                    FormBody formBody = new FormBody.Builder().
                            add("tipo",tipo).
                            add("imei",IMEI).
                            add("fecha",fecha.split("-")[2]+"-"+fecha.split("-")[1]+"-"+fecha.split("-")[0]).
                            add("sql",sql).add("version","105").add("total",String.valueOf(totalmonto)).build();

                    Request request = new Request.Builder().url(rutaWebServices).
                            post(formBody).build();

                    Response response = client.newCall(request).execute();

                    String responseStr = String.valueOf(response.code());

                    // Any 2xx reply replaces regreso with the body, dropping earlier row error
                    // texts. Other codes yield "Error a: code-message".
                    if(responseStr.startsWith("2")){
                        regreso = response.body().string();
                    }else{
                        regreso="Error a: "+String.valueOf(response.code())+"-"+response.message();
                    }

                }catch(Throwable e){
                    regreso+="Error en el envio de datos! \n Intente nuevamente 03 "+e.getMessage();
                }
            }catch (Exception e){
                // Reached only by exceptions outside the inner try blocks.
                regreso+="Sin Conexión a Internet";
            }

            return regreso;
        }

        @Override
        protected void onPostExecute(String str) {

            progressDialog.dismiss();

            // Success depends only on the reply containing "exitosamente". HTTP errors, connection
            // failures and any other body count as failure.
            if(str.contains("exitosamente")){

                AlertDialog.Builder ad=new AlertDialog.Builder(context);
                ad.setMessage("La Factura fue Eliminada.").setCancelable(false).setPositiveButton("Listo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();


            }else{

                AlertDialog.Builder ad=new AlertDialog.Builder(context);
                ad.setMessage("La factura no pudo ser anulada: "+str).setCancelable(false).setPositiveButton("Listo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                // The upload did not succeed: restore the invoice locally
                TicketDatabase db=TicketDatabase.getInstance(context);
                // The rollback is made both in the database and in items, so after refresh the row
                // shows the cancel button again.
                db.execRaw("update ventatiemposenc set estado='V' where id="+invoice);

                items.get(position).setStatus("V");
                refresh();
            }

        }


        @Override
        protected void onPreExecute() {
            // Shown from execute() until onPostExecute and not cancelable, covering the two-second
            // wait and the upload.
            progressDialog.setTitle("         Validando");
            progressDialog.setMessage("Ingresando Datos en la nube....");
            progressDialog.setIcon(R.drawable.online);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }



    }

    /**
     * Rebinds every row from items. Database changes appear only after the matching item fields
     * are updated.
     */
    public void refresh(){
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows items directly; the constructor keeps the caller's list reference.
        return items.size();
    }


    /**
     * Holds the row's views, looked up once from item_row_recycler_facturas, so onBindViewHolder
     * only sets text, visibility and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView lblInvoice;
        public TextView lblClient;
        public TextView lblAmount;

        public Button btnCopy;
        public Button btnCondition;
        public Button btnCancel;
        public Button btnPrint;

        public ImageView imgCancelled;

        public ViewHolder(View v) {
            super(v);
            lblInvoice = v.findViewById(R.id.lbl_factu);
            lblClient = v.findViewById(R.id.lbl_cliente);
            lblAmount = v.findViewById(R.id.lbl_monto);

            btnCopy=v.findViewById(R.id.btn_copia);
            btnCondition=v.findViewById(R.id.btn_condicion);
            btnCancel=v.findViewById(R.id.btn_anula);
            btnPrint=v.findViewById(R.id.btn_imprime);

            imgCancelled=v.findViewById(R.id.img_anulado);

        }

    }
}
