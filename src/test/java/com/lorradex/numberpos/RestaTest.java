/*
 * Robolectric tests for the restricted-numbers screen resta and the bulk amount and bulk percent
 * screens it opens. Each screen is started with the sorteo extra for draw 1. The tests drive the
 * context menu, the options menu or the bulk save button, then compare the numsrestring table and
 * the list labels. After a valid save, each bulk screen starts resta again with the same extra.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lorradex.tiemposaj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaTest {

    /**
     * Draw label sent as the sorteo extra; rows written for it carry sorteo 1.
     */
    static final String DRAW = "1-La Primera 10AM";
    resta screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        screen = start(resta.class);
    }

    static <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("sorteo", DRAW);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Orders rows by draw, then by numeric value so 10 follows 9. Null columns show as empty, and
     * an empty table gives null.
     */
    static String rows() {
        return Phone.db().queryScalar("select group_concat(sorteo||':'||numero||':'||ifnull(montopermitido,'')||':'||ifnull(porcentaje,'')||':'||bloquear)"
                + " from (select * from numsrestring order by sorteo, cast(numero as int))");
    }

    /**
     * In these tests the list position equals the number, so position 7 is number 7.
     */
    String row(int position) {
        return ((ListView) screen.findViewById(R.id.listv_restring)).getAdapter().getItem(position).toString();
    }

    /**
     * Passes a menu item whose menu info points at the given list position. If input is given, it
     * types the input into the dialog and confirms.
     */
    void menu(int id, final int position, String input) {
        screen.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        if (input != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(input);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.idle();
        }
    }

    /**
     * Tries a blank, then a zero, then the valid value. The table is checked unchanged before each
     * try, so the two refused attempts must write nothing.
     */
    static void save(Activity bulk, String refusal, String amount) {
        String before = rows();
        for (String value : new String[]{" ", "0", amount}) {
            assertEquals(before, rows());
            ((EditText) bulk.findViewById(R.id.txt_porc_restring)).setText(value);
            bulk.findViewById(R.id.btn_guardar_restring).performClick();
            assertEquals(value.equals(amount) ? "Se Guardaron los Cambios" : refusal, ShadowToast.getTextOfLatestToast());
        }
        assertStarted(bulk, resta.class);
    }

    static void assertStarted(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName() + " " + DRAW, intent.getComponent().getClassName() + " " + intent.getStringExtra("sorteo"));
    }

    @Test
    public void restrictsOneNumberThroughTheContextMenu() {
        // Item 0 sets the allowed amount, 1 sets the percent, 2 blocks the number and 3 deletes
        // its row.
        menu(0, 7, "500");
        assertEquals("7-monto:500", row(7));
        menu(1, 7, "10");
        menu(2, 7, null);
        assertEquals("7-monto:500-porcentaje:10(Bloqueado)", row(7));
        // The new amount replaces 500 and keeps the percent and the block in the same single row.
        menu(0, 7, "800");
        assertEquals("1:7:800:10:S", rows());
        menu(3, 7, null);
        // Deleting leaves the table empty and the label bare.
        assertNull(rows());
        assertEquals("7", row(7));
    }

    @Test
    public void optionsMenuBlocksOrDeletesTheDrawsRowsAndOpensBulkScreens() {
        Phone.db().execRaw("insert into numsrestring(sorteo,numero,montopermitido,porcentaje) values(1,'3',100,null),(1,'4',null,20),(2,'3',100,null)");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.R_bloquear_todos));
        // Only draw 1's rows are blocked; draw 2's row keeps the N it had when inserted without
        // bloquear.
        assertEquals("1:3:100::S,1:4::20:S,2:3:100::N", rows());
        assertEquals("4-porcentaje:20(Bloqueado)", row(4));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.R_eliminar_todos));
        // Deleting all also removes only draw 1's rows.
        assertEquals("2:3:100::N", rows());
        assertEquals("3", row(3));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.R_monto_masivo));
        assertStarted(screen, restringidos_masivo_monto.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.R_procentaje_masivo));
        assertStarted(screen, restringidos_masivo_porcent.class);
    }

    @Test
    public void bulkAmountReplacesTheCheckedNumbersRows() {
        Phone.db().execRaw("insert into numsrestring(sorteo,numero,porcentaje,bloquear) values(1,'3',20,'S')");
        restringidos_masivo_monto bulk = start(restringidos_masivo_monto.class);
        ListView list = bulk.findViewById(R.id.listv_restring);
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 5, 5);
        save(bulk, "El monto no puede ser nulo ni 0", "300");
        // The old row for 3 is replaced, losing its percent and block, and each checked number
        // gets 300 with N.
        assertEquals("1:3:300::N,1:5:300::N", rows());
    }

    @Test
    public void bulkPercentAppliesToEveryNumberWhenAllAreSelected() {
        restringidos_masivo_porcent bulk = start(restringidos_masivo_porcent.class);
        bulk.onOptionsItemSelected(new RoboMenuItem(R.id.R_selec_todos));
        save(bulk, "El porcentaje no puede ser nulo ni 0", "25");
        // Selecting all writes 100 rows of 25, which sum to 2500, with no amounts.
        assertEquals("100|2500|0", Phone.db().queryScalar("select count(*)||'|'||sum(porcentaje)||'|'||count(montopermitido) from numsrestring where sorteo=1"));
    }
}
