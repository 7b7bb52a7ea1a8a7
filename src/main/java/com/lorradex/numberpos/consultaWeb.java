/*
 * Hosts the configured server's web pages in a WebView and exposes a JavaScript bridge named
 * Android. Through the bridge, page scripts read and insert configuracion rows, open cfga, ask to
 * enable Bluetooth and print tickets. The start address is the parametros value of the
 * configuracion row whose descripcion is 'webservices', plus "/vendedores", and link navigation is
 * kept to that server's authority. For printing, the bridge hands off to the UI thread, where
 * PrintTask shows a progress dialog, prints on a background thread through BluetoothPrinter, then
 * reports the result, disconnects and offers to print again.
 */
package com.lorradex.numberpos;

import app.db.TicketDatabase;
import app.printing.BluetoothPrinter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lorradex.tiemposaj.R;



public class consultaWeb extends AppCompatActivity {

    /**
     * Reset to 0 by each print request from the page, and increased after each successful print,
     * reprints included.
     */
    int printCount = 0;
    /**
     * One printer object shared by every PrintTask, reprints included, so connect and disconnect
     * act on the same instance.
     */
    BluetoothPrinter printer = new BluetoothPrinter();



    /**
     * Back asks for confirmation and finishes the activity only on SI. NO just closes the prompt.
     */
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setMessage("Desea salir de la aplicación?")
                .setCancelable(false)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }

                })
                .setNegativeButton("NO", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_web);
        // Asks for INTERNET at run time with request code 1. The callback near the end of the
        // class does nothing with the outcome.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.INTERNET"}, 1);

        TicketDatabase db = TicketDatabase.getInstance(this);

        WebView myWV = (WebView) this.findViewById(R.id.wv_main);
        WebSettings ws = myWV.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);

        ws.setSupportMultipleWindows(true);


        // Any page loaded in this WebView can call the JsBridge methods through the global object
        // Android.
        myWV.addJavascriptInterface(new JsBridge(this), "Android");

        // When parametros is null, ifnull makes the start address "No Configurado/vendedores".
        final String inicio = db.queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='webservices'") + "/vendedores";
        myWV.loadUrl(inicio);

        myWV.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                // Copies each page's title into the window title.
                consultaWeb.this.getWindow().setTitle(title);
            }
        });

        myWV.setWebViewClient(new WebViewClient() {
            // String.valueOf turns a link with no authority into the text "null", so the
            // comparison below runs without a null receiver.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the configured server may reach the Android bridge
                if (String.valueOf(Uri.parse(url).getAuthority()).equals(Uri.parse(inicio).getAuthority())) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading any link by itself. Links to the
                // same server were loaded by hand above, and links to any other host do nothing.
                return true;
            }
        });

        try{
            // Any exception from these two inserts is swallowed by the empty catch, so startup
            // goes on whatever their outcome.
            db.execRaw("insert into configuracion values(11,'ingreso_artis_rapido','S')");
            db.execRaw("insert into configuracion values(12,'contrasenia','xx')");
        }catch (Exception e){ }

    }

    /**
     * Runs one print job. onPreExecute shows a modal progress dialog on the UI thread,
     * doInBackground talks to the printer off it, and onPostExecute closes the dialog and reports.
     * The four texts are fixed when the task is built, and the strings passed to execute are not
     * read.
     */
    class PrintTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(consultaWeb.this);
        String errorMessage;
        String header, numbers, detail;
        String extra = "";

        public PrintTask(String head, String nums, String detail, String extra) {
            this.header = head;
            this.numbers = nums;
            this.detail = detail;
            this.extra = extra;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setTitle("         Imprimiendo");
            progressDialog.setMessage("Enviando datos a Impresora....");
            progressDialog.setIcon(R.drawable.imprimir2);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {


            // Result codes: "ok" after a print, "error_ba" when findPairedDevice fails, "error_ei"
            // when connect fails, and "error_ef" when any step throws. In the last case the
            // message is kept in errorMessage for a second toast.
            String resultado = null;

            try {
                if (printer.findPairedDevice(consultaWeb.this)) {
                    if (printer.connect(consultaWeb.this)) {
                        printer.printTicket(header, extra, numbers, detail, consultaWeb.this);
                        resultado = "ok";
                        printCount++;
                    } else {
                        resultado = "error_ei";
                    }
                } else {
                    resultado = "error_ba";
                }

            } catch (Exception e) {
                errorMessage = e.getMessage();
                resultado = "error_ef";
            }


            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            Log.e("onPostExecute=", "" + result);

            // In showResult, the toast comes first, then a 2 second wait, then disconnect, then
            // the reprint prompt.
            showResult(result);
        }

        private void showResult(String resu) {

            if (resu.equals("ok")) {

                Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();;
            }
            if (resu.equals("error_db")) {

                Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            }
            if (resu.equals("error_ei")) {
                Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();

            }
            if (resu.equals("error_ba")) {
                Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();

            }
            if (resu.equals("error_ef")) {
                Toast.makeText(getApplicationContext(), "Error en Facturacion.", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

            }


            try {
                // Waits 2 seconds on the UI thread before the printer is disconnected.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }

            try {
                // Disconnects after every attempt, whether it worked or failed. A failure here is
                // only logged.
                printer.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }


            new AlertDialog.Builder(consultaWeb.this)
                    .setMessage("Desea Imprimir de nuevo?")
                    .setCancelable(false)
                    .setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A reprint builds a new task with the same four texts, because an
                            // AsyncTask instance can execute only once. printCount is not reset
                            // here, so it keeps counting across reprints.
                            new PrintTask(PrintTask.this.header, PrintTask.this.numbers, PrintTask.this.detail, PrintTask.this.extra).execute("", "", "");
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }




    /**
     * Empty, so the result of the INTERNET request changes nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The Context argument is not kept; the bridge methods use the enclosing activity instead.
     */
    public class JsBridge {
        JsBridge(Context c) {
        }

        @android.webkit.JavascriptInterface
        public String trae_config(String desc) {
            String dato_config = "";

            // Returns parametros for the row whose descripcion equals desc, or 'No Configurado'
            // when that value is null. Quotes in desc are doubled so it stays one literal, and a
            // null desc is searched as the text "null".
            dato_config = TicketDatabase.getInstance(getApplicationContext()).queryScalar("select ifnull(parametros,'No Configurado') from configuracion where descripcion='" + String.valueOf(desc).replace("'", "''") + "'");

            return dato_config;
        }

        @android.webkit.JavascriptInterface
        public void actualiza_config(String id, String desc, String param) {

            TicketDatabase db = TicketDatabase.getInstance(getApplicationContext());

            // Inserts a new three-column row with every value quoted and single quotes doubled.
            // String.valueOf turns a null argument into the text "null".
            db.execRaw("insert into configuracion values('" + String.valueOf(id).replace("'", "''") + "','" + String.valueOf(desc).replace("'", "''") + "','" + String.valueOf(param).replace("'", "''") + "')");
        }

        @android.webkit.JavascriptInterface
        public void ajustes() {
            Intent i = new Intent(consultaWeb.this, cfga.class);
            // NEW_TASK with CLEAR_TOP starts cfga; if an instance is already in the task, the
            // activities above it are cleared.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }



        @android.webkit.JavascriptInterface
        public void impresion(String header, String numbers, String detail, String extra) {
            // Each new request from the page starts the count again from zero.
            printCount = 0;

            // The bridge runs on its own thread; the task and its dialog belong on the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    new PrintTask(header, numbers, detail, extra).execute("", "", "");
                }
            });

        }



        @android.webkit.JavascriptInterface
        public void encenderBT() {
            BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();

            // Asks the system to turn Bluetooth on only when it is off. The result for request
            // code 0 is not handled in this class.
            if (!BTAdapter.isEnabled()) {
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, 0);
            }
        }



    }




}
