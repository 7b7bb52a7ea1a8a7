package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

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
public class CfgaTest {

    cfga screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        screen = Robolectric.buildActivity(cfga.class).setup().get();
    }

    void option(int position) {
        ((ListView) screen.findViewById(R.id.listview_opciones)).performItemClick(null, position, position);
        Phone.idle();
    }

    EditText edit(int row) {
        option(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput);
    }

    void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    String setting(String name) {
        return Phone.db().queryScalar("select parametros from configuracion where descripcion='" + name + "'");
    }

    @Test
    public void editedPrinterNameIsTheOneThePrintFinds() throws Exception {
        EditText value = edit(0);
        assertEquals("IMPRETIEMPOS", value.getText().toString());
        value.setText(" POS-58 ");
        ok();
        assertEquals("Se Guardaron los Cambios", ShadowToast.getTextOfLatestToast());
        assertEquals("POS-58", setting("impresora"));

        PipedInputStream printer = Phone.pairPrinter();
        option(7);
        String printed = Phone.read(printer);
        assertTrue(printed, printed.startsWith("\u001b!\u0000este es el estilo numero: 0\r\n"));
        assertTrue(printed, printed.endsWith("\u001b!?este es el estilo numero: 63\r\n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankValueIsNotStored() {
        EditText value = edit(3);
        assertEquals("Tiempos SU NOMBRE", value.getText().toString());
        value.setText("  ");
        ok();
        assertEquals("El Valor No Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        assertEquals("Tiempos SU NOMBRE", setting("negocio"));
    }

    @Test
    public void optionsOpenTheirScreens() {
        Class<?>[] screens = {TiposSorteos.class, WebServices.class, rdba.class, consultaWeb.class};
        for (int i = 0; i < screens.length; i++) {
            option(i + 2);
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void charsetTestNeedsAPairedPrinter() throws Exception {
        option(6);
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());

        PipedInputStream printer = Phone.pairPrinter();
        option(6);
        String printed = Phone.read(printer);
        screen.printer.disconnect();
        assertTrue(printed, printed.startsWith("Big5--> "));
        assertTrue(printed, printed.contains("\n\rCESU-8--> Ã± Â¢ Ã¡ Ã© Ã\u00ad Ã³ Ãº $ \n\rEUC-JP--> "));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }
}
