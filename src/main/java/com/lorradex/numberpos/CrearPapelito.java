/*
 * Lets the seller build a ticket for the draw and date picked on screen and save it. Each line
 * typed is parsed in agregar, checked against the number's restriction in excedeRestriccion and
 * merged into lineas, which NumberAdapter shows. guardar checks that the draw is still open
 * through sorteoCerrado, writes the header and the lines under the next free id, and starts
 * PrintTask when printing is on. PrintTask reads the saved ticket back from the database, so it
 * prints what was stored rather than the screen contents. The ticket list's copy button can open
 * this screen with lines already filled in.
 */
package com.lorradex.numberpos;

import app.adapter.NumberAdapter;
import app.db.BetLine;
import app.db.TicketDatabase;
import app.db.TicketHeader;
import app.printing.BluetoothPrinter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sale screen: the seller picks a draw and its date, adds lines typed as "montoXnúmero" (or
 * "monto,reventadoXnúmero" on a reventado draw) and saves them as one ticket, printed when
 * usa_impre is 'si'.
 */
public class CrearPapelito extends AppCompatActivity {

    Spinner sorteoSpinner;
    EditText fechaText, clienteText, entradaText;
    TextView totalLabel;
    RecyclerView lineasList;
    NumberAdapter adapter;
    /**
     * Shared with NumberAdapter. guardar empties it in place rather than replacing it, so the
     * adapter keeps the same list.
     */
    List<BetLine> lineas = new ArrayList<>();
    /**
     * One printer object for the activity. Each PrintTask finds it, connects and prints through
     * it.
     */
    BluetoothPrinter printer = new BluetoothPrinter();

    /**
     * First column of the first row of a query whose values are passed as parameters.
     */
    private String consulta(String sql, String... valores) {
        // stringForQuery throws when the query yields no row. The restriction queries wrap their
        // columns in max() or sum(), which return one row even when nothing matches.
        return DatabaseUtils.stringForQuery(TicketDatabase.getInstance(getApplicationContext()).getReadableDatabase(), sql, valores);
    }

    private String parametro(String descripcion) {
        // ifnull turns a null parametros into "", so callers can compare with equals without a
        // null check.
        return consulta("select ifnull(parametros,'') from configuracion where descripcion=?", descripcion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_papelito);
        sorteoSpinner = findViewById(R.id.spnrtiposorteo);
        fechaText = findViewById(R.id.txtfecha);
        clienteText = findViewById(R.id.txtcliente);
        entradaText = findViewById(R.id.txtentrada);
        totalLabel = findViewById(R.id.lbltotalapagar);
        lineasList = findViewById(R.id.RVnumeros);
        // Defaults the draw date to today, in the same dd-MM-yyyy form that guardar parses and
        // that the queries build with strftime('%d-%m-%Y').
        fechaText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        clienteText.setText(parametro("nom_cliente"));

        List<String> sorteos = new ArrayList<>();
        // Only draws with estado_sorteo 'A' are offered. If none are, agregar refuses every line.
        Cursor c = TicketDatabase.getInstance(getApplicationContext()).rawQuery("select id,descripcion from tipossorteo where estado_sorteo='A'");
        while (c.moveToNext()) {
            // Each item reads "id-descripcion", for example "3-Noche". Code later splits on "-"
            // and takes the first part as the draw id.
            sorteos.add(c.getInt(0) + "-" + c.getString(1));
        }
        c.close();
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sorteos);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sorteoSpinner.setAdapter(adaptador);

        // Receives the live lineas list and the views for the total, the draw and the date.
        adapter = new NumberAdapter(this, lineas, totalLabel, 0, sorteoSpinner, fechaText);
        lineasList.setLayoutManager(new LinearLayoutManager(this));
        lineasList.setAdapter(adapter);

        // The ticket list's copy button sends the lines, the client and the draw of a ticket
        Bundle extras = getIntent().getExtras();
        // On a copied ticket the draw is picked before the lines are added, because agregar reads
        // the selected draw to choose the input pattern and to check restrictions.
        if (extras != null && extras.getStringArrayList("numeros") != null) {
            clienteText.setText(extras.getString("cliente"));
            // A copied draw that is no longer active is not in the list, so the spinner keeps its
            // default.
            if (sorteos.contains(extras.getString("sorteo"))) {
                sorteoSpinner.setSelection(sorteos.indexOf(extras.getString("sorteo")));
            }
            // Copied lines go through agregar like typed ones. A line that fails the pattern or a
            // restriction only shows its message and is skipped.
            for (String numero : extras.getStringArrayList("numeros")) {
                agregar(numero);
            }
        }

        findViewById(R.id.btnagregar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared only when the line was accepted, so a rejected entry stays
                // on screen to be corrected.
                if (agregar(entradaText.getText().toString())) {
                    entradaText.setText("");
                }
            }
        });
        findViewById(R.id.btnguardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });
    }

    /**
     * Adds the typed line to the ticket; a number already on it gets the amounts added to its line.
     */
    private boolean agregar(String entrada) {
        if (sorteoSpinner.getCount() == 0) {
            Toast.makeText(this, "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
            return false;
        }
        // "3-Noche" gives "3".
        String sorteo = sorteoSpinner.getSelectedItem().toString().split("-")[0];
        boolean reventado = consulta("select es_reventado from tipossorteo where id=?", sorteo).equals("S");
        // Input is trimmed and upper-cased first, so "500x7" is accepted. On a reventado draw
        // "500,200X7" gives amount 500, reventado 200, number 7, and the ",200" part may be left
        // out. Up to nine digits keeps the amount within int.
        Matcher partes = Pattern.compile(reventado ? "(\\d{1,9})(?:,(\\d{1,9}))?X(\\d{1,2})" : "(\\d{1,9})X(\\d{1,2})")
                .matcher(entrada.trim().toUpperCase(Locale.US));
        // A zero amount is refused even when the pattern matches.
        if (!partes.matches() || Integer.parseInt(partes.group(1)) == 0) {
            Toast.makeText(this, reventado ? "Ingrese Monto,ReventadoXNúmero" : "Ingrese MontoXNúmero", Toast.LENGTH_LONG).show();
            return false;
        }
        int monto = Integer.parseInt(partes.group(1));
        // On a reventado draw without the comma part, group 2 is null and the reventado amount is
        // 0.
        int reven = reventado && partes.group(2) != null ? Integer.parseInt(partes.group(2)) : 0;
        // The number is always the last group: group 3 in the reventado pattern and group 2 in the
        // plain one.
        int numero = Integer.parseInt(partes.group(partes.groupCount()));

        BetLine linea = null;
        // Finds the line already holding this number. The loop does not stop early, so the last
        // match is kept.
        for (BetLine betLine : lineas) {
            if (betLine.getNumber() == numero) {
                linea = betLine;
            }
        }
        int enPapelito = linea == null ? 0 : linea.getAmount();
        // The check uses the amount already on this ticket plus the new amount. Two lines of 300
        // for the same number are therefore tested as 600.
        if (excedeRestriccion(sorteo, numero, enPapelito + monto)) {
            Toast.makeText(this, "El Número " + String.format(Locale.US, "%02d", numero) + " está Bloqueado: excede el monto permitido.", Toast.LENGTH_LONG).show();
            return false;
        }
        // A new number gets its own line. A repeated number only has its amounts increased.
        if (linea == null) {
            linea = new BetLine();
            linea.setNumber(numero);
            lineas.add(linea);
        }
        linea.setAmount(enPapelito + monto);
        linea.setReventadoAmount(linea.getReventadoAmount() + reven);
        adapter.updateNumbers(lineas);
        return true;
    }

    /**
     * A number flagged "Bloquear si excede venta" in resta may not sell past its allowed amount:
     * montopermitido, or porcentaje of the draw's sales for the date, the figures NumberAdapter
     * shows.
     */
    private boolean excedeRestriccion(String sorteo, int numero, int monto) {
        String fecha = fechaText.getText().toString();
        String[] clave = {sorteo, String.valueOf(numero)};
        // Numbers without a restriction row, or whose max(bloquear) is not 'S', are never blocked.
        if (!consulta("select ifnull(max(bloquear),'N') from numsrestring where sorteo=? and numero=?", clave).equals("S")) {
            return false;
        }
        // Only tickets with estado 'V' on the screen's draw and date count. The date is matched as
        // dd-MM-yyyy text, because fechadesorteo is stored as yyyy-MM-dd.
        String ventas = "select ifnull(sum(det.monto),0) from ventatiemposenc enc,ventatiemposdet det where enc.id=det.id"
                + " and estado='V' and enc.tiposorteo=? and strftime('%d-%m-%Y',enc.fechadesorteo)=?";
        double ventaNumero = Double.parseDouble(consulta(ventas + " and det.numero=?", sorteo, fecha, String.valueOf(numero)));
        double permitido = Double.parseDouble(consulta("select ifnull(max(montopermitido),0) from numsrestring where sorteo=? and numero=?", clave));
        double porcentaje = Double.parseDouble(consulta("select ifnull(max(porcentaje),0) from numsrestring where sorteo=? and numero=?", clave));
        // A non-zero percentage replaces the fixed amount. For example, 10 percent of 30000 in day
        // sales allows 3000.
        if (porcentaje != 0) {
            permitido = porcentaje * Double.parseDouble(consulta(ventas, sorteo, fecha)) / 100;
        }
        // Only sales beyond the limit block. With 5000 allowed, 4000 already sold and 1500 asked,
        // 5500 exceeds the limit and the line is refused, while 1000 would pass.
        return ventaNumero + monto > permitido;
    }

    /**
     * Closed when the date is before today, or is today past the draw's hora_bloqueo (H:mm, set in
     * TiposSorteos).
     */
    private boolean sorteoCerrado(String sorteo, Date fecha) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String hoy = formato.format(new Date());
        // Today is parsed back from its own text to get midnight, so any time on an earlier day is
        // closed and a later day is open.
        if (fecha.before(formato.parse(hoy))) {
            return true;
        }
        String hora = consulta("select ifnull(hora_bloqueo,'') from tipossorteo where id=?", sorteo);
        // hora_bloqueo is read as H:m on today's date. With 18:30, a sale for today is closed from
        // 18:30 on, and a draw without an hour stays open all day.
        return formato.format(fecha).equals(hoy) && !hora.equals("")
                && new Date().after(new SimpleDateFormat("dd-MM-yyyy H:m", Locale.US).parse(hoy + " " + hora));
    }

    private void guardar() {
        if (lineas.isEmpty()) {
            Toast.makeText(this, "Debe Ingresar al menos un Número.", Toast.LENGTH_LONG).show();
            return;
        }
        // The spinner can be empty only when no draw is active. In that case lineas is also empty,
        // so the check above has already returned.
        String sorteo = sorteoSpinner.getSelectedItem().toString().split("-")[0];
        Date fecha;
        try {
            SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // Strict parsing refuses a day 32 or a month 13 instead of rolling it over. Such text
            // then ends as "Sorteo Cerrado".
            formato.setLenient(false);
            fecha = formato.parse(fechaText.getText().toString());
            if (sorteoCerrado(sorteo, fecha)) {
                fecha = null;
            }
        } catch (ParseException e) {
            fecha = null;
        }
        if (fecha == null) {
            Toast.makeText(this, "Sorteo Cerrado para la Fecha Indicada.", Toast.LENGTH_LONG).show();
            return;
        }

        TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());
        // The id is one past the highest stored id, or 1 on an empty table. The header and every
        // line share it.
        int id = Integer.parseInt(consulta("select ifnull(max(id),0)+1 from ventatiemposenc"));
        int total = 0;
        for (BetLine linea : lineas) {
            // The total counts both amounts. Lines of 500 plus 200 reventado and 300 plus 0 give
            // 1000.
            total += linea.getAmount() + linea.getReventadoAmount();
        }
        TicketHeader papelito = new TicketHeader();
        papelito.setId(id);
        papelito.setClient(clienteText.getText().toString());
        papelito.setStatus("V");
        papelito.setCondition("contado");
        papelito.setDrawDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fecha));
        papelito.setDrawType(Integer.parseInt(sorteo));
        papelito.setUser("vendedor");
        papelito.setAmount(total);
        // Once an insert fails, the && skips the remaining line inserts. The header insert is not
        // undone.
        boolean guardado = db.insertTicket(papelito);
        for (BetLine linea : lineas) {
            linea.setId(id);
            guardado = guardado && db.insertBetLine(linea);
        }
        if (!guardado) {
            Toast.makeText(this, "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Papelito " + id + " Guardado.", Toast.LENGTH_LONG).show();
        // Printing runs in the background on the saved id. The form is reset right away, without
        // waiting for the print.
        if (parametro("usa_impre").equals("si")) {
            new PrintTask().execute(String.valueOf(id));
        }
        lineas.clear();
        adapter.updateNumbers(lineas);
        // The client goes back to the configured default, ready for the next ticket.
        clienteText.setText(parametro("nom_cliente"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Facturas");
        menu.add(0, 1, 1, "Reporte de Ventas");
        menu.add(0, 2, 2, "Ventas por Sorteo");
        menu.add(0, 3, 3, "Ganadores");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item ids 0 to 3 set in onCreateOptionsMenu index this array, so both must keep
        // the same order.
        Class<?>[] pantallas = {Facturas.class, ReporteVentas.class, ReporteVentasXSorteo.class, ReporteGanadores.class};
        if (item.getItemId() >= 0 && item.getItemId() < pantallas.length) {
            startActivity(new Intent(this, pantallas[item.getItemId()]));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prints a saved ticket in the layout of the ticket list's reprint, without its REIMPRESION line
     * and without grouping the numbers by amount.
     */
    class PrintTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(CrearPapelito.this);
        DecimalFormat formato = new DecimalFormat("###,###", new DecimalFormatSymbols(Locale.ENGLISH));

        private String columna(String texto) {
            // Pads amounts to 7 characters so the next column lines up. "1,500" becomes "1,500"
            // followed by two spaces. Longer text is left as is.
            while (texto.length() < 7) {
                texto += " ";
            }
            return texto;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The two checks return different codes, so onPostExecute can tell an absent or
                // unpaired printer from one that did not connect.
                if (!printer.findPairedDevice(CrearPapelito.this)) {
                    return "error_ba";
                }
                if (!printer.connect(CrearPapelito.this)) {
                    return "error_ei";
                }
                String id = params[0];
                // The nuevalinea setting "nueva" ends lines with \n. Any other value ends them
                // with \r.
                String nl = parametro("nuevalinea").equals("nueva") ? "\n" : "\r";
                String telefono = parametro("telefono");
                String encabezado = parametro("negocio") + nl + (telefono.equals("") ? "" : "Tel.:" + telefono + nl);

                Cursor enc = TicketDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery(
                        "select tipo.descripcion,strftime('%d-%m-%Y',enc.fechadesorteo),enc.cliente,enc.tstamp,tipo.retorno,"
                                + "tipo.retornosegundo,tipo.retornotercero,tipo.es_reventado from ventatiemposenc enc,tipossorteo tipo"
                                + " where enc.tiposorteo=tipo.id and enc.id=?", new String[]{id});
                enc.moveToFirst();
                // es_reventado, column 7, decides between the three-column and the two-column
                // layout.
                boolean reventado = enc.getString(7).equals("S");
                String datos = "PAPELITO: " + id + nl + "SORTEO: " + enc.getString(0) + nl + "FECHA: " + enc.getString(1) + nl;

                String numeros = reventado ? "Num    Monto       Reven" + nl : "Monto     Num" + nl;
                int total = 0;
                Cursor det = TicketDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery(
                        "select monto,numero,montoreven from ventatiemposdet where id=?", new String[]{id});
                while (det.moveToNext()) {
                    String numero = String.format(Locale.US, "%02d", det.getInt(1));
                    // On a reventado draw, number 7 with 1500 and 300 prints "07 1,500  300". On a
                    // plain draw it prints the amount column, then "07".
                    numeros += reventado ? numero + " " + columna(formato.format(det.getInt(0))) + formato.format(det.getInt(2)) + nl
                            : columna(formato.format(det.getInt(0))) + numero + nl;
                    // The printed total is summed again from the stored lines rather than taken
                    // from the header amount.
                    total += det.getInt(0) + det.getInt(2);
                }
                det.close();
                numeros += nl + "TOTAL: " + formato.format(total) + nl;

                String detalle = "CLIENTE: " + enc.getString(2) + nl + enc.getString(3) + nl + "*Pagamos " + enc.getString(4) + " al 1ro";
                // Second and third place payouts of "0" are left off the "*Pagamos" line.
                if (!enc.getString(5).equals("0")) {
                    detalle += ", " + enc.getString(5) + " al 2do";
                }
                if (!enc.getString(6).equals("0")) {
                    detalle += ", " + enc.getString(6) + " al 3ro";
                }
                detalle += " " + nl + parametro("msj_impre") + nl + " " + nl;
                enc.close();

                printer.printTicket(encabezado, datos, numeros, detalle, CrearPapelito.this);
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
            // Each result code maps to one message. An unknown code only closes the dialog.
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
