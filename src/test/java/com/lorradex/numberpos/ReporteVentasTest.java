/*
 * Robolectric tests for the ReporteVentas sales report. setUp writes sales for several draws and
 * dates, sets the device id and opens the screen. Each test then changes the draw, the date or the
 * return field and checks the list, totals, printed text, exported files, started intents or rows
 * held by the server stub. The list follows the date and return fields as their text changes, with
 * no button press. Several buttons show a dialog before acting, and the answer helper presses the
 * chosen button on the latest one.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorradex.tiemposaj.R;

import java.io.File;
import java.io.PipedInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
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
public class ReporteVentasTest {

    ReporteVentas screen;
    String hoy;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        hoy = Phone.today();
        Phone.sell(1, 1, hoy, "Ana", "5:1000:0", "12:200:0");
        Phone.sell(2, 1, hoy, "Luis", "5:500:0");
        Phone.sell(3, 2, hoy, "Ana", "7:300:0");
        Phone.sell(4, 1, "01-02-2024", "Ana", "9:100:0");
        Phone.sell(5, 1, hoy, "Ana", "9:700:0");
        // Sale 5 is set to estado A, so its 700 on 9 never appears in today's list or totals.
        Phone.db().execRaw("update ventatiemposenc set estado='A' where id=5");
        Phone.sell(6, 8, hoy, "Eva", "5:1000:500", "9:100:0");
        // The server stub later looks up its stored rows by this device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        screen = Robolectric.buildActivity(ReporteVentas.class).setup().get();
        // Runs pending main-looper work, so the list is filled before the first assertion.
        Phone.idle();
    }

    /**
     * Idles after each click, so work posted by the click handler has finished when the test
     * checks the screen.
     */
    void click(int id) {
        screen.findViewById(id).performClick();
        Phone.idle();
    }

    void draw(int position) {
        ((Spinner) screen.findViewById(R.id.spnrtiposorteo_RV)).setSelection(position);
        Phone.idle();
    }

    void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Phone.idle();
    }

    /**
     * A button value of 0 means no dialog is expected. Any other value is pressed on the latest
     * dialog before the printed text is read.
     */
    String print(int id, int button) throws Exception {
        PipedInputStream printer = Phone.pairPrinter();
        click(id);
        if (button != 0) {
            answer(button);
        }
        return Phone.read(printer);
    }

    /**
     * Reads columns 0 and 1 of rows from through to-1. Trimming lets a row that has only its first
     * cell compare without a trailing space.
     */
    static String cells(Sheet sheet, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int r = from; r < to; r++) {
            out.add((sheet.getCell(0, r).getContents() + " " + sheet.getCell(1, r).getContents()).trim());
        }
        return String.join("|", out);
    }

    /**
     * Returns the next intent the screen started, so each call uses up one intent.
     */
    Intent started() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheSoldNumbersOfTheDrawAndDate() {
        // Number 5 sums Ana's 1000 and Luis's 500 into 1500, and 12 has 200, for a total of 1700.
        assertEquals("05 ₡1500,12 ₡200", Phone.rows(screen));
        assertEquals("2 registros", Phone.text(screen, R.id.lbl_registros));
        assertEquals("Total de Ventas: ₡1700.0", Phone.text(screen, R.id.txttotalventas_RV));
        ((TextView) screen.findViewById(R.id.txtfecha_RV)).setText("01-02-2024");
        // Typing the older date reloads the list: on that day draw 1 holds only Ana's 100 on 9.
        assertEquals("09 ₡100", Phone.rows(screen));
        draw(7);
        // Position 7 is draw 8, which has no sales on that date.
        assertEquals("sin Datos", Phone.text(screen, R.id.lbl_registros));
        ((TextView) screen.findViewById(R.id.txtfecha_RV)).setText(hoy);
        // Today on draw 8 shows Eva's reventado column, and the 1600 total includes its 500.
        assertEquals("05 ₡1000 ₡500,09 ₡100", Phone.rows(screen));
        assertEquals("Total de Ventas: ₡1600.0", Phone.text(screen, R.id.txttotalventas_RV));
    }

    @Test
    public void bankerAmountRescalesTheSalesByTheDrawsPayout() {
        ((CheckBox) screen.findViewById(R.id.chckbox_cambia_retorno)).setChecked(true);
        // Ticking the box fills txt_fecha with 75 and rescales each amount by 80 over that value:
        // 1500×80/75=1600, and 200×80/75≈213.33 shows as 213.
        assertEquals("75", Phone.text(screen, R.id.txt_fecha));
        assertEquals("05 ₡1600,12 ₡213", Phone.rows(screen));
        ((TextView) screen.findViewById(R.id.txt_fecha)).setText("100");
        // At 100 the factor is 0.8, giving 1200 and 160 for a total of 1360.
        assertEquals("05 ₡1200,12 ₡160", Phone.rows(screen));
        assertEquals("Total de Ventas: ₡1360.0", Phone.text(screen, R.id.txttotalventas_RV));
        ((TextView) screen.findViewById(R.id.txt_fecha)).setText("0");
        // A value of 0 leaves the amounts unscaled.
        assertEquals("05 ₡1500,12 ₡200", Phone.rows(screen));
        ((CheckBox) screen.findViewById(R.id.chckbox_cambia_retorno)).setChecked(false);
        assertEquals("05 ₡1500,12 ₡200", Phone.rows(screen));

        Phone.sell(7, 1, hoy, "Ana", "30:1000000:0");
        ((CheckBox) screen.findViewById(R.id.chckbox_cambia_retorno)).setChecked(true);
        // 1000000×80/75 is 1066666.67 and shows as 1066667, so amounts are rounded, not truncated.
        assertEquals("05 ₡1600,12 ₡213,30 ₡1066667", Phone.rows(screen));
    }

    @Test
    public void printsTheReportInThreeColumns() throws Exception {
        String out = print(R.id.btnimprimir_RV, 0);
        assertTrue(out, out.contains("Tiempos SU NOMBRE\n"));
        assertTrue(out, out.contains("REPORTE DE VENTAS\nSORTEO: 1-La Primera 10AM\nFECHA: " + hoy + "\n"));
        // Three number-amount columns per line, with amounts right-aligned and unused columns
        // padded with spaces. The line count is the two sold numbers.
        assertTrue(out, out.contains("\n05   1500|12    200|          \n================================\nTOTAL DE LINEAS: 2\nTOTAL DE VENTAS: 1700\n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reventadoDrawPrintsSalesReventadosOrBoth() throws Exception {
        draw(7);
        // The positive answer prints only draw 8's sales amounts.
        String ventas = print(R.id.btnimprimir_RV, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ventas, ventas.contains("\n05   1000|09    100|          \n"));
        // The negative answer prints the reventado stakes: only 5 has one, so the total is 500,
        // while the line count stays at 2.
        String reventados = print(R.id.btnimprimir_RV, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(reventados, reventados.contains("\n05    500|          \n"));
        assertTrue(reventados, reventados.contains("TOTAL DE LINEAS: 2\nTOTAL DE VENTAS: 500\n"));
        // The neutral answer prints both amounts per number, two numbers per line. It then prints
        // subtotals of 1100 and 500 and the payout multipliers 80 and 200.
        String ambos = print(R.id.btnimprimir_RV, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(ambos, ambos.contains("Nu   Monto   R  Nu   Monto   R\n05   1000   500|09    100     0|\n"));
        assertTrue(ambos, ambos.contains("M: 1100\nR: 500\nTOTAL DE VENTAS: 1600\nPagamos: M80 R200\n"));
    }

    @Test
    public void printsTheGridOfAllHundredNumbers() throws Exception {
        String out = print(R.id.btndos_cols_RV, 0);
        assertTrue(out, out.contains("REPORTE DE VENTAS SORTEO: 1-La Primera 10AM\nFECHA: " + hoy + " HORA DE CORTE"));
        // The grid runs down three columns of 34 rows, so the row that starts with 05 also holds
        // 39 and 73. Unsold numbers print 0.
        assertTrue(out, out.contains("\n05   1500|39      0|73      0|\n"));
        // Only 100 numbers fill the grid, so its last two rows hold two numbers each; the row for
        // 33 ends with 67.
        assertTrue(out, out.contains("\n33      0|67      0|\n"));
        assertTrue(out, out.contains("TOTAL DE VENTAS: 1700\n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportsTheExcelFileAndOpensIt() throws Exception {
        click(R.id.btn_Excel_RV);
        // The file is named after the draw label, a hyphen and the date, and is written under
        // Phone.reports().
        Sheet sheet = Workbook.getWorkbook(new File(Phone.reports(), "1-La Primera 10AM-" + hoy + ".xls")).getSheet(0);
        // Rows 0 to 7 hold the title, draw, date, return, column headings, the two sold numbers
        // and the total.
        assertEquals("Tiempos SU NOMBRE|SORTEO: 1-La Primera 10AM|FECHA: " + hoy + "|RETORNO: 80|Número Monto|05 1500|12 200|TOTAL 1700",
                cells(sheet, 0, 8));
        // Confirming opens the file with ACTION_VIEW through a content URI, with spaces encoded as
        // %20.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.example.tiempos/reportes/1-La%20Primera%2010AM-" + hoy + ".xls", open.getData().toString());
    }

    @Test
    public void reventadosExcelHasItsOwnFile() throws Exception {
        draw(7);
        click(R.id.btn_Excel_RV);
        // The negative answer chooses the reventado export. It goes to its own file, and both its
        // name and its draw cell carry "(Reventados)".
        answer(AlertDialog.BUTTON_NEGATIVE);
        Sheet sheet = Workbook.getWorkbook(new File(Phone.reports(), "8-Reventado 1PM(Reventados)-" + hoy + ".xls")).getSheet(0);
        assertEquals("SORTEO: 8-Reventado 1PM(Reventados)", sheet.getCell(0, 1).getContents());
        // Data rows start at index 5 here as well: 500 on 5, 0 on 9, and a total of 500.
        assertEquals("05 500|09 0|TOTAL 500", cells(sheet, 5, 8));
    }

    @Test
    public void writesTheTxtFileAndSharesIt() throws Exception {
        click(R.id.btnTxt_RV);
        // The text file repeats the header lines, then one number-amount line per sold number,
        // then TOTAL.
        assertEquals("Tiempos SU NOMBRE\nSORTEO: 1-La Primera 10AM\nFECHA: " + hoy + "\nRETORNO: 80\n05 1500\n12 200\nTOTAL: 1700\n",
                new String(Files.readAllBytes(new File(Phone.reports(), "1-La Primera 10AM-" + hoy + ".txt").toPath()), "UTF-8"));
        answer(AlertDialog.BUTTON_POSITIVE);
        // The positive answer starts an intent typed text/plain. On a second click, the negative
        // answer puts the file's content URI in EXTRA_STREAM.
        assertEquals("text/plain", started().getType());
        click(R.id.btnTxt_RV);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("content://com.example.tiempos/reportes/1-La%20Primera%2010AM-" + hoy + ".txt",
                started().getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void qrImageAndHexQrGetTheLinesOfTheReport() {
        click(R.id.btnQR_RV);
        Intent qr = started();
        assertEquals(ResultadoimagenQR.class.getName(), qr.getComponent().getClassName());
        // Each list line is passed as amount X number with no spaces, in list order.
        assertEquals("[1500X05, 200X12]", qr.getStringArrayListExtra("numeros").toString());
        assertEquals("Tiempos SU NOMBRE|1-La Primera 10AM|no|1700.0", qr.getStringExtra("cliente") + "|" + qr.getStringExtra("sorteo")
                + "|" + qr.getStringExtra("encriptar") + "|" + qr.getStringExtra("totalmonto"));

        click(R.id.btnQR_RV_Beli);
        Intent hex = started();
        assertEquals(CrearQRBelisario.class.getName(), hex.getComponent().getClassName());
        List<String> numeros = hex.getStringArrayListExtra("numeros");
        // 104 entries: one per number 00 to 99 as six hex digits, then four trailing entries.
        assertEquals(104, numeros.size());
        // Entry 5 is 1500 in hex and entry 12 is 200 in hex; unsold number 00 is zero.
        assertEquals("000000|0005dc|0000c8", numeros.get(0) + "|" + numeros.get(5) + "|" + numeros.get(12));
        // Entry 100 is the 1700 total in hex. The last entry rearranges the day-first date into
        // year, month and day digits with no separators.
        assertEquals("[000006a4, 0000, 01, " + hoy.substring(6) + hoy.substring(3, 5) + hoy.substring(0, 2) + "]", numeros.subList(100, 104).toString());
        assertEquals("80", hex.getStringExtra("retorno"));
        assertEquals(1700.0, hex.getDoubleExtra("total", 0), 0);

        click(R.id.btnImagen_RV);
        Intent image = started();
        assertEquals(cia.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("encabezado").contains("REPORTE DE VENTAS\nSORTEO: 1-La Primera 10AM\nFECHA: " + hoy + "\n"));
        // The image text lists each line as amount X number.
        assertTrue(image.getStringExtra("nums1").startsWith("1500 X 05   "));
        assertTrue(image.getStringExtra("detalle").contains("TOTAL DE LINEAS: 2\nTOTAL DE VENTAS: 1700\n"));
    }

    @Test
    public void sendsTheShownLinesToTheServer() throws Exception {
        // Only the stub's port() is used, to point the webservices setting at it before the send.
        SalesServer server = new SalesServer(0);
        try {
            Phone.db().execRaw("update configuracion set parametros='http://127.0.0.1:" + server.port() + "/sistema' where descripcion='webservices'");
            click(R.id.btnEnvio_RV);
            // The server message shows the date in year-month-day order, built from the day-first
            // hoy.
            String fecha = hoy.substring(6) + "-" + hoy.substring(3, 5) + "-" + hoy.substring(0, 2);
            assertEquals("Se guardaron 2 registros del sorteo 1 del " + fecha + " por un total de 1700 exitosamente",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            List<String> stored = new ArrayList<>();
            // Rows are looked up by the device id from setUp, draw 1 and that date. montoreven is
            // 0 for both lines.
            for (Map<String, String> row : server.rows("a1b2c3", "1", fecha)) {
                stored.add(row.get("nombre") + ":" + row.get("numero") + ":" + row.get("monto") + ":" + row.get("montoreven"));
            }
            assertEquals("[La Primera 10AM:05:1500:0, La Primera 10AM:12:200:0]", stored.toString());
        } finally {
            // Stopping the stub in finally keeps a failed assertion from leaving it running.
            server.stop();
        }
    }

    @Test
    public void refusesEmptyReportsAndMissingPrinterOrServer() throws Exception {
        SalesServer server = new SalesServer(0);
        // The stub is stopped at once, so the send reaches nothing listening and the error dialog
        // appears.
        server.stop();
        Phone.db().execRaw("update configuracion set parametros='http://127.0.0.1:" + server.port() + "/sistema' where descripcion='webservices'");
        click(R.id.btnEnvio_RV);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Error en el envio de datos! \n Intente nuevamente 03 "));
        click(R.id.btnimprimir_RV);
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());
        // Position 2 selects a draw with no sales today, so sending stops with no lines to
        // process.
        draw(2);
        click(R.id.btnEnvio_RV);
        assertEquals("No hay lineas para procesar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With every draw inactive, each export button refuses with the no-draw toast. The toast
        // is reset before each button, so one button's toast cannot satisfy the next assertion.
        Phone.db().execRaw("update tipossorteo set estado_sorteo='I'");
        screen = Robolectric.buildActivity(ReporteVentas.class).setup().get();
        for (int button : new int[]{R.id.btnimprimir_RV, R.id.btn_Excel_RV, R.id.btnTxt_RV, R.id.btnImagen_RV}) {
            ShadowToast.reset();
            click(button);
            assertEquals("No ha Configurado Ningún Tipo de Sorteo", ShadowToast.getTextOfLatestToast());
        }
    }
}
