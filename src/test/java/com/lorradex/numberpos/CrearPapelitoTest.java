/*
 * Exercises the ticket-entry screen against the database Phone prepares. Entries typed as
 * "amountXnumber" are merged per number, totalled and saved as a header row plus detail rows. The
 * tests also cover rejection of bad input, closed or inactive draws, per-number limits, the
 * two-amount reventado draw with its printed ticket, a screen prefilled from a copied ticket, and
 * the menu's report screens. The draw date field uses dd-MM-yyyy and is set relative to the
 * current clock.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.io.PipedInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrearPapelitoTest {

    /**
     * One day in milliseconds, used to shift the draw date to yesterday or tomorrow.
     */
    static final long DAY = 24 * 3600 * 1000L;
    CrearPapelito screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        screen = Robolectric.buildActivity(CrearPapelito.class).setup().get();
    }

    /**
     * Formats now plus offset. Locale.US keeps the digits and separators fixed whatever the
     * default locale is.
     */
    static String day(long offset, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    void add(String entry) {
        type(R.id.txtentrada, entry);
        screen.findViewById(R.id.btnagregar).performClick();
    }

    String saved(String sql) {
        return Phone.db().queryScalar(sql);
    }

    @Test
    public void savesATicketWithOneLinePerNumber() {
        // Tomorrow keeps the default draw open whatever the current hour.
        type(R.id.txtfecha, day(DAY, "dd-MM-yyyy"));
        // "X" is accepted in either case and "05" equals 5, so the first two entries merge into
        // number 5 with 1500. The total is 1000 + 500 + 200 = 1700.
        add("1000X5");
        add("500x05");
        add("200X12");
        assertEquals("Total a Pagar: ₡1,700", ((TextView) screen.findViewById(R.id.lbltotalapagar)).getText().toString());
        screen.findViewById(R.id.btnguardar).performClick();

        // The date typed as dd-MM-yyyy is stored as yyyy-MM-dd. The values joined here are id,
        // draw type, client, state, condition, user, amount and date.
        assertEquals("1|1|contado|V|contado|vendedor|1700|" + day(DAY, "yyyy-MM-dd"), saved(
                "select id||'|'||tiposorteo||'|'||cliente||'|'||estado||'|'||condicion||'|'||usuario||'|'||monto||'|'||fechadesorteo from ventatiemposenc"));
        assertEquals("5:1500:0,12:200:0", saved("select group_concat(numero||':'||monto||':'||montoreven) from (select * from ventatiemposdet where id=1 order by numero)"));
        // A successful save empties the entry list.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.RVnumeros)).getAdapter().getItemCount());
    }

    @Test
    public void refusesBadEntriesEmptyTicketsAndClosedDraws() {
        // The rejected entries are non-numeric text, a zero amount, number 100, and two
        // comma-separated amounts on the default draw, which only the reventado draw accepts.
        for (String bad : Arrays.asList("abc", "0X5", "100X100", "100,50X5")) {
            add(bad);
            assertEquals("Ingrese MontoXNúmero", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.RVnumeros)).getAdapter().getItemCount());
        screen.findViewById(R.id.btnguardar).performClick();
        assertEquals("Debe Ingresar al menos un Número.", ShadowToast.getTextOfLatestToast());

        add("100X5");
        // Yesterday's draw is closed.
        type(R.id.txtfecha, day(-DAY, "dd-MM-yyyy"));
        screen.findViewById(R.id.btnguardar).performClick();
        assertEquals("Sorteo Cerrado para la Fecha Indicada.", ShadowToast.getTextOfLatestToast());
        // A lock hour of 0:0 closes today's draw as well.
        Phone.db().execRaw("update tipossorteo set hora_bloqueo='0:0' where id=1");
        type(R.id.txtfecha, day(0, "dd-MM-yyyy"));
        screen.findViewById(R.id.btnguardar).performClick();
        assertEquals("Sorteo Cerrado para la Fecha Indicada.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", saved("select count(*) from ventatiemposenc"));

        // 23:59 reopens today, unless the test runs in the last minute of the day.
        Phone.db().execRaw("update tipossorteo set hora_bloqueo='23:59' where id=1");
        screen.findViewById(R.id.btnguardar).performClick();
        assertEquals("1", saved("select count(*) from ventatiemposenc"));

        // With every draw inactive, the screen is rebuilt because draw types are read at startup,
        // and then entry is refused.
        Phone.db().execRaw("update tipossorteo set estado_sorteo='I'");
        screen = Robolectric.buildActivity(CrearPapelito.class).setup().get();
        add("100X5");
        assertEquals("No ha Configurado Ningún Tipo de Sorteo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedRestrictedNumberCannotPassItsAllowedAmount() {
        // Number 7 is capped at 1000 with blocking on. 800 passes, 800 + 300 = 1100 is refused,
        // and 800 + 200 = 1000 is accepted, exactly the cap.
        Phone.db().execRaw("insert into numsrestring(sorteo,numero,montopermitido,bloquear) values(1,'7',1000,'S')");
        add("800X7");
        add("300X7");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El Número 07 está Bloqueado"));
        add("200X7");
        assertEquals("Total a Pagar: ₡1,000", ((TextView) screen.findViewById(R.id.lbltotalapagar)).getText().toString());
    }

    @Test
    public void reventadoDrawTakesBothAmountsAndPrintsTheTicket() throws Exception {
        // Printing on save is enabled by the usa_impre setting.
        Phone.db().execRaw("update configuracion set parametros='si' where descripcion='usa_impre'");
        PipedInputStream printer = Phone.pairPrinter();
        ((Spinner) screen.findViewById(R.id.spnrtiposorteo)).setSelection(7);
        type(R.id.txtfecha, day(DAY, "dd-MM-yyyy"));
        // "1000,500X5" is a normal amount of 1000 plus a reventado amount of 500 on number 5, so
        // the total is 1000 + 500 + 100 = 1600.
        add("1000,500X5");
        add("100X9");
        assertEquals("Total a Pagar: ₡1,600", ((TextView) screen.findViewById(R.id.lbltotalapagar)).getText().toString());
        screen.findViewById(R.id.btnguardar).performClick();
        Phone.idle();

        assertEquals("1600", saved("select monto from ventatiemposenc where id=1 and tiposorteo=8"));
        assertEquals("500", saved("select montoreven from ventatiemposdet where id=1 and numero=5"));
        String ticket = Phone.read(printer);
        assertTrue(ticket, ticket.contains("PAPELITO: 1\nSORTEO: Reventado 1PM\nFECHA: " + day(DAY, "dd-MM-yyyy")));
        // The printed lines pad numbers to two digits, group thousands, and show 0 where no
        // reventado amount was given.
        assertTrue(ticket, ticket.contains("Num    Monto       Reven\n05 1,000  500\n09 100    0\n\nTOTAL: 1,600"));
        assertTrue(ticket, ticket.contains("CLIENTE: contado"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiedTicketFillsTheScreenAndMenuOpensTheReports() {
        // The extras are those FacturasTest sees the copy button send: "amountXnumber" lines, the
        // client, and "id-name" for the draw, which selects the spinner entry.
        Intent copy = new Intent(RuntimeEnvironment.getApplication(), CrearPapelito.class);
        copy.putStringArrayListExtra("numeros", new ArrayList<>(Arrays.asList("1000X05", "200X12")));
        copy.putExtra("cliente", "Ana");
        copy.putExtra("sorteo", "3-Honduras 11AM");
        screen = Robolectric.buildActivity(CrearPapelito.class, copy).setup().get();
        assertEquals("3-Honduras 11AM", ((Spinner) screen.findViewById(R.id.spnrtiposorteo)).getSelectedItem());
        assertEquals("Ana", ((EditText) screen.findViewById(R.id.txtcliente)).getText().toString());
        // 1000 + 200 = 1200 from the copied lines.
        assertEquals("Total a Pagar: ₡1,200", ((TextView) screen.findViewById(R.id.lbltotalapagar)).getText().toString());

        Class<?>[] screens = {Facturas.class, ReporteVentas.class, ReporteVentasXSorteo.class, ReporteGanadores.class};
        for (int i = 0; i < screens.length; i++) {
            // Menu item ids 0 to 3 open the four report screens in this order.
            screen.onOptionsItemSelected(new RoboMenuItem(i));
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
