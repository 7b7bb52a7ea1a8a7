/*
 * Tests the ticket list against two tickets sold today on draw 1, with a fixed ANDROID_ID. Rows
 * are reached by forcing a RecyclerView layout, and each button's confirmation dialog is answered
 * directly. The tests cover ordering, copying into the sale screen, annulment with Excel reports
 * and an upload to a local SalesServer, rollback when the upload fails, toggling the payment
 * condition, reprinting, and the image screen extras.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.io.File;
import java.io.PipedInputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class FacturasTest {

    Facturas screen;
    /**
     * Set when each test instance is created, in the dd-MM-yyyy form Phone.today returns.
     */
    String today = Phone.today();

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        // "tel1" is the device key the server rows are later looked up by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tel1");
        Phone.sell(1, 1, today, "Ana", "5:200:0");
        // Ticket 2 totals 1000 + 1000 + 500 = 2500.
        Phone.sell(2, 1, today, "Luis", "5:1000:0", "12:1000:0", "7:500:0");
        screen = Robolectric.buildActivity(Facturas.class).setup().get();
    }

    /**
     * Without a measure and layout pass the layout manager creates no children, and
     * findViewByPosition would return null. Idling first lets pending list updates land.
     */
    View row(int position) {
        Phone.idle();
        RecyclerView list = screen.findViewById(R.id.RV_facturas);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.getLayoutManager().findViewByPosition(position);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row button, then the given button of the dialog it opens, then drains the looper.
     */
    void click(int position, int button, int dialogButton) {
        row(position).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        Phone.idle();
    }

    String estado(int id) {
        // State followed by condition, for example "Vcontado" for a valid cash ticket and "N" for
        // an annulled one.
        return Phone.db().queryScalar("select estado||condicion from ventatiemposenc where id=" + id);
    }

    @Test
    public void listsTicketsNewestFirst() {
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.RV_facturas)).getAdapter().getItemCount());
        // The newest ticket, id 2, comes first.
        assertEquals("Factura: 2 La Primera 10AM|Luis|2500|contado", text(row(0), R.id.lbl_factu) + "|" + text(row(0), R.id.lbl_cliente) + "|" + text(row(0), R.id.lbl_monto) + "|" + text(row(0), R.id.btn_condicion));
        assertEquals("Factura: 1 La Primera 10AM|Ana|200", text(row(1), R.id.lbl_factu) + "|" + text(row(1), R.id.lbl_cliente) + "|" + text(row(1), R.id.lbl_monto));
    }

    @Test
    public void copyOpensTheSaleScreenWithTheTicket() {
        row(0).findViewById(R.id.btn_copia).performClick();
        Intent copy = shadowOf(screen).getNextStartedActivity();
        assertEquals(CrearPapelito.class.getName(), copy.getComponent().getClassName());
        // Lines come out sorted by number with two-digit padding, although the sale stored them as
        // 5, 12, 7.
        assertEquals(Arrays.asList("1000X05", "500X07", "1000X12"), copy.getStringArrayListExtra("numeros"));
        assertEquals("Luis", copy.getStringExtra("cliente"));
        assertEquals("1-La Primera 10AM", copy.getStringExtra("sorteo"));

        Phone.sell(3, 8, today, "Eva", "5:1000:500", "9:100:0");
        screen = Robolectric.buildActivity(Facturas.class).setup().get();
        row(0).findViewById(R.id.btn_copia).performClick();
        copy = shadowOf(screen).getNextStartedActivity();
        // On the reventado draw each line carries both amounts, even a zero reventado amount.
        assertEquals(Arrays.asList("1000,500X05", "100,0X09"), copy.getStringArrayListExtra("numeros"));
        assertEquals("8-Reventado 1PM", copy.getStringExtra("sorteo"));
    }

    @Test
    public void annulMarksTheTicketWritesReportsAndUploadsTheDraw() throws Exception {
        // Port 0 lets the server take any free port.
        SalesServer server = new SalesServer(0);
        try {
            Phone.db().execRaw("update configuracion set parametros='http://127.0.0.1:" + server.port() + "/sistema' where descripcion='webservices'");
            // This sale is on draw 11, so the upload checked below must carry only draw 1's lines.
            Phone.sell(3, 11, today, "Eva", "33:800:300");
            // Row 1 is ticket 1, the oldest.
            click(1, R.id.btn_anula, AlertDialog.BUTTON_POSITIVE);

            assertEquals("Ncontado", estado(1));
            assertEquals("Vcontado", estado(2));
            assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_anulado).getVisibility());
            assertEquals(View.INVISIBLE, row(1).findViewById(R.id.btn_anula).getVisibility());
            String name = "1-La Primera 10AM";
            // The regenerated draw 1 report now holds only ticket 2's three lines in rows 5 to 7,
            // so row 8 is TOTAL 2500. The reventado report totals 0, because every reventado
            // amount is 0.
            assertEquals("2500", Workbook.getWorkbook(new File(Phone.reports(), name + "-" + today + ".xls")).getSheet(0).getCell(1, 8).getContents());
            assertEquals("0", Workbook.getWorkbook(new File(Phone.reports(), name + "(Reventados)-" + today + ".xls")).getSheet(0).getCell(1, 8).getContents());
            // A sorted set makes the check independent of the order the server returns rows in.
            TreeSet<String> rows = new TreeSet<>();
            // The dd-MM-yyyy date is reordered as yyyy + "-MM-" + dd, giving yyyy-MM-dd.
            for (Map<String, String> r : server.rows("tel1", "1", today.substring(6) + today.substring(2, 6) + today.substring(0, 2))) {
                rows.add(r.get("numero") + ":" + r.get("monto") + ":" + r.get("nombre"));
            }
            assertEquals("[05:1000:La Primera 10AM, 07:500:La Primera 10AM, 12:1000:La Primera 10AM, 999:0:La Primera 10AM]", rows.toString());
            assertEquals("La Factura fue Eliminada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void annulIsUndoneWhenTheServerCannotBeReached() throws Exception {
        int port;
        // Binding and then closing frees a port with no listener, so the upload's connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Phone.db().execRaw("update configuracion set parametros='http://127.0.0.1:" + port + "/sistema' where descripcion='webservices'");
        click(1, R.id.btn_anula, AlertDialog.BUTTON_POSITIVE);

        // The failed upload leaves ticket 1 valid and its annul button still shown.
        assertEquals("Vcontado", estado(1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_anula).getVisibility());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("La factura no pudo ser anulada: Error en el envio de datos!"));
    }

    @Test
    public void conditionTogglesBetweenCashAndCredit() {
        // Each confirmed tap flips the condition between contado and credito.
        click(0, R.id.btn_condicion, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Vcredito", estado(2));
        assertEquals("credito", text(row(0), R.id.btn_condicion));
        click(0, R.id.btn_condicion, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Vcontado", estado(2));
    }

    @Test
    public void reprintSendsTheGroupedTicketToThePrinter() throws Exception {
        // The first attempt has no paired printer and only warns.
        click(0, R.id.btn_imprime, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());

        PipedInputStream printer = Phone.pairPrinter();
        click(0, R.id.btn_imprime, AlertDialog.BUTTON_POSITIVE);
        String ticket = Phone.read(printer);
        assertTrue(ticket, ticket.contains("PAPELITO: 2\nSORTEO: La Primera 10AM\nFECHA: " + today + "\nREIMPRESION\n"));
        // Numbers sharing an amount are joined with "x", and groups are ordered by ascending
        // amount: 500 for 07, then 1,000 for 05 and 12.
        assertTrue(ticket, ticket.contains("Monto     Num\n500   X 07\n1,000 X 05x12\n\nTOTAL: 2,500\n"));
        assertTrue(ticket, ticket.contains("CLIENTE: Luis\n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageOpensTheTicketImageScreen() {
        // The negative button opens the image screen instead of printing.
        click(0, R.id.btn_imprime, AlertDialog.BUTTON_NEGATIVE);
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(crea_papelito_img.class.getName(), image.getComponent().getClassName());
        assertEquals("Tiempos SU NOMBRE\nPAPELITO: 2\nSORTEO: La Primera 10AM\nFECHA: " + today + "\nREIMPRESION\n", image.getStringExtra("encabezado"));
        assertEquals("500    07\n1,000  05x12\n\nTOTAL: 2,500\n", image.getStringExtra("nums1"));
        assertTrue(image.getStringExtra("detalle").startsWith("CLIENTE: Luis\n"));
        // As asserted, cliente_sorteo is the date followed directly by the ticket id.
        assertEquals("La Primera 10AM|" + today + "|" + today + "2", image.getStringExtra("tipo_sorteo") + "|" + image.getStringExtra("fecha_sorteo") + "|" + image.getStringExtra("cliente_sorteo"));
    }
}
