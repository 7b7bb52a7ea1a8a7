/*
 * Drives the web-view sales screen under Robolectric, with the webservices setting pointed at a
 * loopback base URL before the activity starts. The tests cover the start page, the JavaScript
 * object registered as "Android", link filtering, printing through Phone's paired printer stream
 * with the reprint prompt, and the exit dialog. Printing is always invoked from a background
 * thread, and the main looper is then drained before results are read.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorradex.tiemposaj.R;

import java.io.PipedInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultaWebTest {

    consultaWeb screen;
    WebView web;
    consultaWeb.JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        // This must run before the activity is built, because the page loaded at startup is
        // derived from this setting plus "/vendedores". No server is needed, since only the URL is
        // checked.
        Phone.db().execRaw("update configuracion set parametros='http://127.0.0.1:9/sistema' where descripcion='webservices'");
        screen = Robolectric.buildActivity(consultaWeb.class).setup().get();
        web = screen.findViewById(R.id.wv_main);
        bridge = (consultaWeb.JsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    /**
     * Calls the bridge from a thread of its own, as the WebView does.
     */
    String print() throws InterruptedException {
        // The bridge runs off the main thread. Joining and then idling lets anything it posts
        // back, such as the toast or the dialog, run before the toast is read.
        Thread page = new Thread(() -> bridge.impresion("HEAD", "05 100", "DETAIL", "EXTRA"));
        page.start();
        page.join();
        Phone.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadsSellersPageAndPrintsWhatThePageSends() throws Exception {
        assertEquals("http://127.0.0.1:9/sistema/vendedores", shadowOf(web).getLastLoadedUrl());
        PipedInputStream printer = Phone.pairPrinter();
        assertEquals("Impresion Realizada Exitosamente.", print());
        String ticket = Phone.read(printer);
        // "(?s)" lets "." cross line breaks, so the check only fixes the order: header, extra,
        // number lines, detail.
        assertTrue(ticket, ticket.matches("(?s).*HEAD.*EXTRA.*05 100.*DETAIL.*"));

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea Imprimir de nuevo?", shadowOf(again).getMessage());
        // A fresh pairing before the reprint means the read returns only the second ticket, which
        // must match the first byte for byte.
        printer = Phone.pairPrinter();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(ticket, Phone.read(printer));
    }

    @Test
    public void followsOnlyTheLinksOfTheConfiguredServer() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both links return true. The foreign host leaves the last loaded URL unchanged, while a
        // link under the configured base is loaded into the view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://otro.example/vendedores"));
        assertEquals("http://127.0.0.1:9/sistema/vendedores", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/sistema/ventas"));
        assertEquals("http://127.0.0.1:9/sistema/ventas", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeKeepsSettingsAndOpensSettingsAndBluetooth() {
        assertEquals("IMPRETIEMPOS", bridge.trae_config("impresora"));
        // A value containing an apostrophe has to round-trip unchanged through the stored
        // settings.
        bridge.actualiza_config("40", "clave", "it's");
        assertEquals("it's", bridge.trae_config("clave"));

        bridge.ajustes();
        assertEquals(cfga.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With Bluetooth reported off, encenderBT is expected to ask for it through
        // startActivityForResult with the enable action.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bridge.encenderBT();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void warnsWithoutPrinterAndAsksBeforeLeaving() throws Exception {
        // No printer has been paired in this test, so printing only shows the warning toast.
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", print());

        screen.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea salir de la aplicación?", shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(screen.isFinishing());
    }
}
