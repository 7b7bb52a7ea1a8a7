/*
 * Robolectric tests for the ReporteGanadores screen. Each test starts from the sales that setUp
 * writes, types winning numbers into the three number fields and presses search or print. It then
 * checks the stored numbers, the winner rows, the printed report and the toasts. setUp finishes
 * its database writes before it builds the screen, and tests that change the database rebuild the
 * screen and reassign the shared field before using the helpers again. In these fixtures first
 * place pays 80 times the stake, and setUp sets second and third place to 10 and 5.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SalesAdapter;

import com.lorradex.tiemposaj.R;

import java.io.PipedInputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporteGanadoresTest {

    /**
     * Field ids in prize order: index 0 is the first-prize number, 1 the second and 2 the third.
     * Both search and fields depend on this order.
     */
    static final int[] FIELDS = {R.id.txtnumero_RG, R.id.txtnumerodos_RG, R.id.txtnumerotres_RG};
    ReporteGanadores screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        Robolectric.buildActivity(pa.class).setup();
        // Gives draw 1 its second- and third-place multipliers, so Ana's 200 on 9 pays 2000 and
        // Luis's 300 on 12 pays 1500.
        Phone.db().execRaw("update tipossorteo set retornosegundo=10,retornotercero=5 where id=1");
        String today = Phone.today();
        // Each line argument reads number:amount:reventado amount, so "5:1000:0" is 1000 on number
        // 5 with no reventado stake.
        Phone.sell(1, 1, today, "Ana", "5:1000:0", "9:200:0");
        Phone.sell(2, 1, today, "Luis", "9:100:0", "12:300:0");
        Phone.sell(3, 8, today, "Rita", "5:1000:500");
        Phone.sell(4, 8, today, "Beto", "5:100:0");
        Phone.sell(5, 1, today, "Nula", "5:700:0");
        // Sale 5 is set to estado N. Its 700 on number 5 then shows in no winner row and is left
        // out of the 1600 sales total.
        Phone.db().execRaw("update ventatiemposenc set estado='N' where id=5");
        screen = Robolectric.buildActivity(ReporteGanadores.class).setup().get();
    }

    /**
     * Writes all three fields and blanks those past the given numbers, so text from an earlier
     * search never carries over. Then it presses search.
     */
    void search(String... numbers) {
        for (int i = 0; i < 3; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(i < numbers.length ? numbers[i] : "");
        }
        screen.findViewById(R.id.btnbuscar_RG).performClick();
    }

    /**
     * Puts a bar before each field, so three empty fields give "|||" and a lone first value 33
     * gives "|33||".
     */
    String fields() {
        String out = "";
        for (int id : FIELDS) {
            out += "|" + ((TextView) screen.findViewById(id)).getText();
        }
        return out;
    }

    /**
     * Creates and binds a holder by hand instead of reading laid-out children, so any position can
     * be read whether or not the list has laid it out.
     */
    SalesAdapter.WinnerViewHolder row(int position) {
        RecyclerView list = screen.findViewById(R.id.RVjugadas_RG);
        SalesAdapter adapter = (SalesAdapter) list.getAdapter();
        SalesAdapter.WinnerViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, position);
        return row;
    }

    /**
     * Builds one line per winner from the client, amount and payout labels, in the adapter's
     * order.
     */
    String winners() {
        String out = "";
        for (int i = 0; i < screen.winners.size(); i++) {
            SalesAdapter.WinnerViewHolder row = row(i);
            out += row.clientLabel.getText() + " " + row.amountLabel.getText() + "=" + row.profitLabel.getText() + "\n";
        }
        return out;
    }

    /**
     * Pairs the printer pipe before the click and runs pending work with Phone.idle, so the report
     * has reached the pipe when it is read.
     */
    String print() throws Exception {
        PipedInputStream printer = Phone.pairPrinter();
        screen.findViewById(R.id.btnimprimir_RG).performClick();
        Phone.idle();
        return Phone.read(printer);
    }

    @Test
    public void storesTheNumbersAndListsWinnersWithTheirPayouts() {
        search("05", "9", "12");
        // Numbers are stored per date and draw as integers, so "05" is kept as 5. The date column
        // uses the %tF form of today.
        assertEquals(String.format("%tF|1|5|9|12", new Date()), Phone.db().queryScalar(
                "select group_concat(fecha||'|'||sorteo||'|'||numero||'|'||numerodos||'|'||numerotres) from numeros_ganadores"));
        // Payouts traced: 1000×80=80000, 200×10=2000, 100×10=1000 and 300×5=1500. Nula's voided
        // 700 on 5 gives no row.
        assertEquals("-Ana Monto(1ero): ₡1,000=80000\n-Ana Monto(2do): ₡200=2000\n"
                + "-Luis Monto(2do): ₡100=1000\n-Luis Monto(3ro): ₡300=1500\n", winners());
        Robolectric.buildActivity(ReporteGanadores.class).setup();
        // The screen under test still lists its four winners.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.RVjugadas_RG)).getAdapter().getItemCount());

        // Two confirmed clicks on the first row's invoice label toggle its paid flag: first to si
        // with "(Pagada)", then back to no with "(Sin Pagar)".
        for (String paid : new String[]{"si Factura: 1(Pagada)", "no Factura: 1(Sin Pagar)"}) {
            row(0).invoiceLabel.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.idle();
            assertEquals(paid, Phone.db().queryScalar("select pagada from ventatiemposenc where id=1") + " " + row(0).invoiceLabel.getText());
        }
    }

    @Test
    public void reventadoDrawPaysTheReventadoBetOnlyWithTheSwitchOn() {
        Switch reventado = screen.findViewById(R.id.swtch_reventado);
        reventado.setChecked(true);
        ((Spinner) screen.findViewById(R.id.sprntipossorteo_RG)).setSelection(7);
        search("5");
        String first = "-Rita Monto(1ero): ₡1,000=80000\n-Beto Monto(1ero): ₡100=8000\n";
        // With the switch on, the reventado stake also pays: Rita's 500 returns 100000, which is
        // 200 times the stake.
        assertEquals(first + "-Rita Monto(Reven): ₡500=100000\n", winners());
        reventado.setChecked(false);
        search("5");
        // With the switch off, only the two first-place rows remain.
        assertEquals(first, winners());
    }

    @Test
    public void refusesAnEmptyWinningNumberAndAMissingPrinter() throws Exception {
        search("5", "9", "12");
        // An empty first number is refused with a toast, and the stored 5|9|12 row is not
        // overwritten.
        search("", "9");
        assertEquals("Ingrese El Número Ganador", ShadowToast.getTextOfLatestToast());
        assertEquals("5|9|12", Phone.db().queryScalar("select group_concat(numero||'|'||numerodos||'|'||numerotres) from numeros_ganadores"));
        ShadowToast.reset();
        // Print refuses the same empty first field with the same toast.
        screen.findViewById(R.id.btnimprimir_RG).performClick();
        assertEquals("Ingrese El Número Ganador", ShadowToast.getTextOfLatestToast());

        search("5");
        // A valid number but no paired printer gives the Bluetooth toast.
        screen.findViewById(R.id.btnimprimir_RG).performClick();
        Phone.idle();
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());

        // With every draw inactive, a rebuilt screen loads no numbers and search refuses with the
        // no-draw toast.
        Phone.db().execRaw("update tipossorteo set estado_sorteo='I'");
        screen = Robolectric.buildActivity(ReporteGanadores.class).setup().get();
        assertEquals("|||", fields());
        search("5");
        assertEquals("No ha Configurado Ningún Tipo de Sorteo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printsTheWinnersReportWithProfitOrLoss() throws Exception {
        search("77");
        String report = print();
        // With no winners the report still totals draw 1: Ana's 1200 plus Luis's 400 gives 1600,
        // all of it profit.
        assertTrue(report, report.contains("\nNo hay Ganadores.\n\n================================\nTOTAL DE VENTAS: 1,600 \nTOTAL A PAGAR: 0 \nGANANCIA: 1,600 \n"));

        search("5", "9", "12");
        report = print();
        assertTrue(report, report.contains("        Tiempos SU NOMBRE\n--------------------------------\nREPORTE DE GANADORES\n"
                + "SORTEO: 1-La Primera 10AM(Retorno:80)\nFECHA: " + Phone.today() + "\nNUMERO: 05\n"
                + "================================\nFactura: 1\nCliente: -Ana\nMonto: Monto(1ero): "));
        // 84500 owed against 1600 sold turns the last line into a loss of 82900.
        assertTrue(report, report.contains("\nTOTAL DE VENTAS: 1,600 \nTOTAL A PAGAR: 84,500 \nPERDIDA: 82,900 \n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());

        // Sets the fields directly without searching, so the print takes 77 from the screen and
        // finds no winners.
        for (int id : FIELDS) {
            ((EditText) screen.findViewById(id)).setText(id == R.id.txtnumero_RG ? "77" : "");
        }
        report = print();
        assertTrue(report, report.contains("NUMERO: 77\n================================\n\nNo hay Ganadores.\n"));
    }

    @Test
    public void storedNumbersReloadForTheChosenDrawAndDate() {
        search("5", "9");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Stores a draw-2 row for the day before. It shows only after both the draw and the date
        // are switched.
        Phone.db().execRaw(String.format("insert into numeros_ganadores(fecha,sorteo,numero) values('%tF',2,33)", yesterday));
        screen = Robolectric.buildActivity(ReporteGanadores.class).setup().get();
        // A rebuilt screen reloads today's draw-1 numbers, and the unused third field stays empty.
        assertEquals("|5|9|", fields());

        ((Spinner) screen.findViewById(R.id.sprntipossorteo_RG)).setSelection(1);
        Phone.idle();
        assertEquals("|||", fields());
        screen.findViewById(R.id.btncambiafecha_RG).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the previous day in the date dialog reloads draw 2's stored 33 into the first
        // field.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("|33||", fields());
    }
}
