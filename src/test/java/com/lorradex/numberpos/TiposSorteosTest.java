/*
 * Drives the draw-type list screen under Robolectric against the database that Phone.prepare sets
 * up, checking each edit both in the first list row and in the tipossorteo table. The helpers
 * click a view of row 0, fill and confirm the dialog that opens, then idle before reading back.
 * draw() reads columns from SQL in the same "a|b|" shape that text() builds from labels, so one
 * string compares both. The tests cover listing and adding, refusing blank or invalid input,
 * toggling status and reventado, opening the restrictions screen, and the password gate on the
 * block time.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TiposSorteosTest {

    TiposSorteos screen;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        // Gives draw 1 distinct second, third and reventado returns (10, 5, 150) so its labels can
        // be told apart; it runs before the activity is built, so the first list already shows
        // them.
        Phone.db().execRaw("update tipossorteo set retornosegundo=10,retornotercero=5,retornoreven=150 where id=1");
        screen = Robolectric.buildActivity(TiposSorteos.class).setup().get();
        list = screen.findViewById(R.id.RV_webservices);
    }

    /**
     * Returns the view with the given id inside list position 0, which shows draw 1: its first row
     * reads La Primera 10AM, as row 1 of the table does. Phone.idle runs first so the row is read
     * after whatever the last click queued; a missing view holder ends in a NullPointerException.
     */
    View row(int id) {
        Phone.idle();
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /**
     * Joins the texts of the row-0 views in order, each followed by '|', so text(a, b) gives e.g.
     * "La Primera 10AM|80|", the same shape draw() returns.
     */
    String text(int... ids) {
        String out = "";
        for (int id : ids) {
            out += ((TextView) row(id)).getText() + "|";
        }
        return out;
    }

    /**
     * Builds one SQL string from the column list: "descripcion,retorno" becomes select
     * descripcion||'|'||retorno||'|' from tipossorteo where id=1, giving "La Primera 10AM|80|". In
     * SQLite a NULL column makes the whole result NULL.
     */
    static String draw(int id, String columns) {
        return Phone.db().queryScalar("select " + columns.replace(",", "||'|'||") + "||'|' from tipossorteo where id=" + id);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /**
     * Clicks a view in row 0 and confirms the AlertDialog it opens; with null text nothing is
     * typed, which the status and reventado toggles use.
     */
    void tap(int id, String text) {
        row(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        }
        ok(dialog);
    }

    /**
     * Opens the add dialog with btn_agrega; the description goes into txt_idWS and the return into
     * txt_desWS.
     */
    void add(String descripcion, String retorno) {
        screen.findViewById(R.id.btn_agrega).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_idWS)).setText(descripcion);
        ((EditText) dialog.findViewById(R.id.txt_desWS)).setText(retorno);
        ok(dialog);
    }

    @Test
    public void listsTheSeededDrawsAndAddsOne() {
        // Twenty draws come seeded; the second and third returns in row 0 are the 10 and 5 set in
        // setUp.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("La Primera 10AM|80|10|5|Hora permitida: 09:50|Activo|No Acepta Reventados|", text(R.id.lbl_nombre,
                R.id.lbl_descripcion, R.id.lbl_retornodos, R.id.lbl_retornotres, R.id.txt_hora_bloqueo, R.id.btn_eliminar, R.id.btn_reven));
        assertEquals("10:50|", draw(2, "hora_bloqueo"));
        // The new draw gets id 21 and defaults of 0 for the second and third returns, state A,
        // reventado N and a reventado return of 200.
        add("Lotto 9PM", "90");
        assertEquals("Lotto 9PM|90|0|0|A|N|200|", draw(21, "descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,es_reventado,retornoreven"));
        // After adding, the screen starts itself again.
        assertEquals(TiposSorteos.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesBlankNewDrawsNamesAndReturns() {
        // A single space counts as blank, so both adds are refused with a toast each.
        add(" ", "90");
        add("Lotto 9PM", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("La Descripción o retorno No Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        // A decimal return is refused, and none of the three attempts reached the table.
        add("Lotto 9PM", "9.5");
        assertEquals("Monto Inválido", ShadowToast.getTextOfLatestToast());
        assertEquals("20", Phone.db().queryScalar("select count(*) from tipossorteo"));

        // In row 0 the name label edits the description and the other three edit returns, so only
        // the first gives the description message when left blank.
        int[] fields = {R.id.lbl_nombre, R.id.lbl_descripcion, R.id.lbl_retornodos, R.id.lbl_retornotres};
        for (int i = 0; i < fields.length; i++) {
            // Reset so each check sees the toast of its own tap.
            ShadowToast.reset();
            tap(fields[i], " ");
            assertEquals(i == 0 ? "La Descripción No Puede Estar en Blanco" : "El Monto No Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        }
        // An eleven-digit amount is refused too, and the check below proves the blank and invalid
        // taps left draw 1 unchanged.
        tap(R.id.lbl_descripcion, "99999999999");
        assertEquals("Monto Inválido", ShadowToast.getTextOfLatestToast());
        String columns = "descripcion,retorno,retornosegundo,retornotercero";
        assertEquals("La Primera 10AM|80|10|5|", draw(1, columns));
        // Taps "70" to "73" into the four fields; both the table and the labels must then show
        // them.
        for (int i = 0; i < fields.length; i++) {
            tap(fields[i], "7" + i);
        }
        assertEquals("70|71|72|73|", draw(1, columns));
        assertEquals("70|71|72|73|", text(fields));
    }

    @Test
    public void togglesStatusAndReventadoAndOpensRestrictions() {
        // Each confirm flips estado_sorteo between A and I, with the button text following.
        tap(R.id.btn_eliminar, null);
        assertEquals("I|Inactivo|", draw(1, "estado_sorteo") + text(R.id.btn_eliminar));
        tap(R.id.btn_eliminar, null);
        assertEquals("A|Activo|", draw(1, "estado_sorteo") + text(R.id.btn_eliminar));

        // Turning reventado on shows the reventado return label, holding the 150 set in setUp.
        tap(R.id.btn_reven, null);
        assertEquals("S|Acepta Reventados|150|", draw(1, "es_reventado") + text(R.id.btn_reven, R.id.lbl_retornoreven));
        assertEquals(View.VISIBLE, row(R.id.lbl_retornoreven).getVisibility());
        // The reventado return refuses a blank amount like the other returns, then takes 160.
        tap(R.id.lbl_retornoreven, "");
        assertEquals("El Monto No Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        tap(R.id.lbl_retornoreven, "160");
        assertEquals("160|160|", draw(1, "retornoreven") + text(R.id.lbl_retornoreven));

        // The restrictions button starts resta with the extra sorteo set to the draw's id and
        // description joined by '-'.
        row(R.id.btn_restringidos).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(resta.class.getName(), intent.getComponent().getClassName());
        assertEquals("1-La Primera 10AM", intent.getStringExtra("sorteo"));
    }

    /**
     * The block-time click opens an androidx AlertDialog, which
     * ShadowAlertDialog.getLatestAlertDialog cannot return since it gives only the framework
     * class, so it is found through ShadowDialog and cast; the password goes into
     * editTextDialogUserInput before confirming.
     */
    void blockTime(String password) {
        row(R.id.txt_hora_bloqueo).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void blockTimeNeedsThePasswordOfTheSettings() {
        // xxx is refused; with the settings Phone.prepare seeds, progra opens a TimePickerDialog,
        // and the block time stays 09:50 until the picker is confirmed.
        blockTime("xxx");
        blockTime("progra");
        assertEquals("Contraseña Inválida", ShadowToast.getTextOfLatestToast());
        assertEquals("09:50|", draw(1, "hora_bloqueo"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is stored without zero padding: 9 and 5 give "9:5", also shown as Hora
        // permitida: 9:5.
        picker.updateTime(9, 5);
        ok(picker);
        assertEquals("9:5|Hora permitida: 9:5|", draw(1, "hora_bloqueo") + text(R.id.txt_hora_bloqueo));

        // The password is read from the contrasenia_sorteos row of configuracion, so once it is
        // changed to clave, progra is refused and clave opens the picker.
        Phone.db().execRaw("update configuracion set parametros='clave' where descripcion='contrasenia_sorteos'");
        ShadowToast.reset();
        blockTime("progra");
        assertEquals("Contraseña Inválida", ShadowToast.getTextOfLatestToast());
        blockTime("clave");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }
}
