package com.lorradex.numberpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import com.lorradex.tiemposaj.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RdbaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File sd;
    File db;
    FtpServer server;
    rdba screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        sd = Environment.getExternalStorageDirectory();
        db = new File(Environment.getDataDirectory(), "data/com.example.numberpos/databases/NumberPos");
        Phone.sell(1, 1, Phone.today(), "Ana", "5:100:0");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    void option(int position) {
        if (screen == null) {
            screen = Robolectric.buildActivity(rdba.class).setup().get();
        }
        ((ListView) screen.findViewById(R.id.listview_opciones)).performItemClick(null, position, position);
        Phone.idle();
    }

    String date() {
        return new SimpleDateFormat("dd-MM-yy HH-mm", Locale.US).format(screen.calendar.getTime());
    }

    void set(String name, String value) {
        Phone.db().execRaw("update configuracion set parametros='" + value + "' where descripcion='" + name + "'");
    }

    String negocio() {
        return Phone.db().queryScalar("select parametros from configuracion where descripcion='negocio'");
    }

    void restore() {
        option(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    void startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("vendedor");
        user.setPassword("clave");
        user.setHomeDirectory(folder.getRoot().getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        set("urlftp", "127.0.0.1");
        set("usuarioftp", "vendedor");
    }

    @Test
    public void backupCopiesTheDatabaseAndLastOptionOpensDepurar() throws Exception {
        option(1);
        assertEquals("Se Exportó la Base de Datos", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(new File(sd, "bkp_tiempos" + date() + ".sqlite").toPath()));

        option(4);
        assertEquals(Depurar.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreReplacesTheDatabaseWithTheBackupFile() throws Exception {
        restore();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al Respaldar Base de Datos"));

        set("negocio", "Respaldo");
        Phone.db().close();
        Files.copy(db.toPath(), new File(sd, "respaldo_tiempos.sqlite").toPath());
        set("negocio", "Otro");
        Phone.db().close();
        restore();
        assertEquals("Respaldo Realizado Exitosamente", ShadowToast.getTextOfLatestToast());
        assertEquals("Respaldo", negocio());
        assertFalse(new File(sd, "respaldo_tiempos.sqlite").exists());
        assertTrue(new File(sd, "ya usado-respaldo_tiempos.sqlite").exists());
    }

    @Test
    public void sendUploadsACopyToTheFtpServer() throws Exception {
        startFtp();
        set("passftp", "clave");
        option(3);
        assertEquals("conectado exitosamente al servidor", ShadowToast.getTextOfLatestToast());
        String name = "bkp_tiempos Tiempos SU NOMBRE-" + date() + ".sqlite";
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
    }

    @Test
    public void sendShowsTheFtpLoginError() throws Exception {
        startFtp();
        set("passftp", "mala");
        option(3);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: no se pudo conectar a ftp 530"));
        assertEquals(0, folder.getRoot().list().length);
    }
}
