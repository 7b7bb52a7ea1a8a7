/*
 * Checks the purge screen. Tickets older than the number of months picked in the spinner are
 * deleted with their detail lines, a toast confirms it, and the sale screen is restarted with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.lorradex.tiemposaj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepurarTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    /**
     * Counts back by calendar month from now, in the dd-MM-yyyy form the sale helper takes.
     */
    static String monthsAgo(int months) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    @Test
    public void deletesTicketsOlderThanTheChosenMonths() {
        // Phone.sell takes ticket id, draw type, date, client, then lines as
        // "number:amount:reventado".
        Phone.sell(1, 1, monthsAgo(4), "Ana", "5:100:0", "7:200:0");
        Phone.sell(2, 1, monthsAgo(2), "Luis", "9:300:0");
        Phone.sell(3, 1, Phone.today(), "Eva", "5:400:0");
        Depurar screen = Robolectric.buildActivity(Depurar.class).setup().get();
        Spinner months = screen.findViewById(R.id.spnr_cant_meses);
        // Position 2 holds "3" months. Only the ticket from four months ago is older, so ticket 1
        // and both of its lines go.
        months.setSelection(2);
        assertEquals("3", months.getSelectedItem());
        screen.findViewById(R.id.btn_borrar).performClick();

        assertEquals("Datos Eliminados.", ShadowToast.getTextOfLatestToast());
        assertEquals("2,3", Phone.db().queryScalar("select group_concat(id) from (select id from ventatiemposenc order by id)"));
        assertEquals("2:9,3:5", Phone.db().queryScalar("select group_concat(id||':'||numero) from (select * from ventatiemposdet order by id)"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CrearPapelito.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
