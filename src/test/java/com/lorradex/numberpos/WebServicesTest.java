/*
 * Checks the web-service address list screen under Robolectric: setUp adds address id 2 to the
 * database Phone.prepare builds, then the tests add an address, refuse a blank one and delete one
 * after confirming. stored() reads back every row with id above 1 so each check sees the table
 * directly.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    static final String ADDRESS = "http://127.0.0.1:8080/sistema";
    WebServices screen;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        // Inserted before the activity is built, so its list starts with two rows, this one at
        // position 1.
        Phone.db().execRaw("insert into webservices values(2,'" + ADDRESS + "')");
        screen = Robolectric.buildActivity(WebServices.class).setup().get();
        list = screen.findViewById(R.id.RV_webservices);
    }

    TextView cell(int position, int id) {
        Phone.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String stored() {
        // Joins each row as "id address" with commas between rows; SQLite's group_concat gives
        // NULL when no row has id above 1.
        return Phone.db().queryScalar("select group_concat(id||' '||descripcion) from webservices where id>1");
    }

    void add(String address) {
        screen.findViewById(R.id.btn_agrega).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_desWS)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void listsAndAddsAddresses() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2 " + ADDRESS, cell(1, R.id.lbl_idwebservices).getText() + " " + cell(1, R.id.lbl_descripcion).getText());
        // An address holding a single quote is stored unchanged under the next id, 3, and the
        // screen then starts itself again.
        add("http://127.0.0.1:9090/o'k");
        assertEquals("2 " + ADDRESS + ",3 http://127.0.0.1:9090/o'k", stored());
        assertEquals(WebServices.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesABlankAddressAndDeletesAfterConfirmation() {
        // Spaces alone count as blank, so a toast is shown and nothing is stored.
        add("  ");
        assertEquals("La Dirección NO Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        assertEquals("2 " + ADDRESS, stored());

        // Deleting the row at position 1 and confirming leaves one row in the table and one in the
        // list.
        cell(1, R.id.btn_eliminar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("1", Phone.db().queryScalar("select count(*) from webservices"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
