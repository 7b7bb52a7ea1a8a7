package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.lorradex.tiemposaj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaTest {

    static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    pa screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    void start() {
        screen = Robolectric.buildActivity(pa.class).setup().get();
    }

    List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    void answer(String password) {
        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void startUpgradesTheSchemaAndAsksEachMissingPermissionInTurn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Phone.db().execRaw("drop table numeros_ganadores");
        Phone.db().execRaw("delete from configuracion where id=36");
        start();
        assertEquals("progra", Phone.db().queryScalar("select parametros from configuracion where descripcion='contrasenia_sorteos'"));
        Cursor c = Phone.db().rawQuery("select numerodos,numerotres from numeros_ganadores");
        assertEquals(2, c.getColumnCount());
        c.close();
        c = Phone.db().rawQuery("select e.montopermitido,r.hora_bloqueo from ventatiemposenc e,numsrestring r");
        assertEquals(2, c.getColumnCount());
        c.close();

        List<String> asked = new ArrayList<>();
        Intent request;
        while ((request = shadowOf(screen).getNextStartedActivity()) != null) {
            asked.add(shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        }
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE), asked);
    }

    @Test
    public void refusedPermissionIsExplainedBeforeItIsAsked() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("se requiere el permiso para acceder a funciones de la aplicacion", shadowOf(dialog).getMessage());
        assertEquals(0, started().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(Arrays.asList(PERMISSIONS), started());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void enterRefusesWithoutAValidLicence() {
        start();
        screen.findViewById(R.id.btningresar).performClick();
        assertEquals("Se debe de descargar la licencia desde el servidor.", ShadowToast.getTextOfLatestToast());

        Phone.db().execRaw("update configuracion set parametros='si' where descripcion='valida_lic'");
        screen.findViewById(R.id.btningresar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("error "));

        Phone.db().execRaw("update configuracion set parametros='eliminado' where descripcion='estado'");
        screen.findViewById(R.id.btningresar).performClick();
        assertEquals("El sistema no pudo validar su licencia", ShadowToast.getTextOfLatestToast());
        Phone.idle();
        assertEquals("activo", Phone.db().queryScalar("select parametros from configuracion where descripcion='estado'"));
        assertEquals(Arrays.asList(PERMISSIONS), started());
    }

    @Test
    public void longPressOpensTheSalesReport() {
        start();
        assertTrue(screen.findViewById(R.id.btningresar).performLongClick());
        assertEquals(ReporteVentas.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsNeedBluetoothAndThePassword() {
        start();
        started();
        screen.findViewById(R.id.fab).performClick();
        assertEquals("Debe de Encender el Bluetooth para Ingresar a Configuración", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(BluetoothAdapter.ACTION_REQUEST_ENABLE), started());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer("xx");
        assertEquals("Contraseña Inválida", ShadowToast.getTextOfLatestToast());
        assertEquals(0, started().size());
        answer(" xxx ");
        assertEquals(Arrays.asList(cfga.class.getName()), started());
    }
}
