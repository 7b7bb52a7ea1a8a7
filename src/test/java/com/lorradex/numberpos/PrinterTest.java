package com.lorradex.numberpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import app.printing.BluetoothPrinter;

import com.google.android.material.internal.ForegroundLinearLayout;

import crypto.FileCipher;

import java.io.File;
import java.io.PipedInputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.RectPaintHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    static final String LINE58 = "<------------------------------>";
    static final String END = "\u001ba1\n\r****Buena Suerte****\r\n\r\n\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    BluetoothPrinter printer = new BluetoothPrinter();

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    PipedInputStream connect() throws Exception {
        PipedInputStream sink = Phone.pairPrinter();
        assertTrue(printer.findPairedDevice(activity));
        assertTrue(printer.connect(activity));
        return sink;
    }

    void set(String desc, String value) {
        Phone.db().execRaw("update configuracion set parametros='" + value + "' where descripcion='" + desc + "'");
    }

    @Test
    public void ticketFollowsTheSizeWidthLineAndEncodingSettings() throws Exception {
        PipedInputStream sink = connect();
        printer.printTicket("EMP", "FECHA", "05 100", "TOTAL", activity);
        String close = "========================\n";
        assertEquals("\u001ba1" + LINE58 + "\n\u001b!\u000eEMP" + LINE58 + "\n\u001b!\u000eFECHA" + close
                + "\u001ba0\u001b!<05 100" + close + "\u001ba1\u001b!\u000eTOTAL" + END, Phone.read(sink));

        set("tipo_impresora", "72mm");
        set("nuevalinea", "no");
        set("tamanio_impre_letras", "1");
        set("encoding", "IBM860");
        sink = connect();
        printer.printTicket("Año", "F", "N", "T", activity);
        String ticket = Phone.read(sink);
        assertTrue(ticket, ticket.startsWith("\u001ba1<---------------------------------------------->\r\u001b!\u0001A\u00a4o"));
        assertTrue(ticket, ticket.contains("F========================\r"));
        Phone.db().execRaw("delete from configuracion where descripcion in ('nuevalinea','encoding')");
        sink = connect();
        printer.printTicket("Año", "F", "N", "T", activity);
        assertEquals(ticket, Phone.read(sink));

        set("tamanio_impre_nums", "200");
        sink = connect();
        printer.printTicket("E", "F", "N", "T", activity);
        assertEquals("", Phone.read(sink));
        printer.disconnect();
    }

    @Test
    public void findsOnlyTheConfiguredPrinter() throws Exception {
        assertFalse(printer.findPairedDevice(activity));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(printer.connect(activity));

        Phone.pairPrinter();
        set("impresora", "OTRA");
        assertFalse(printer.findPairedDevice(activity));
    }

    @Test
    public void imageTicketSendsARasterThenTheTextAndStaysOpen() throws Exception {
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 0, Color.BLACK);
        image.setPixel(8, 1, Color.DKGRAY);
        image.setPixel(1, 1, Color.LTGRAY);
        image.setPixel(2, 1, 0x40000000);
        PipedInputStream sink = connect();
        printer.printImageTicket(image, "T", "E", "F", "A", activity);
        printer.printImageTicket(null, "T", "E", "F", "A", activity);
        String text = "\u001ba1" + LINE58 + "\n\u001b!\u000eT" + LINE58 + "\n\u001b!\u000eE===============\n"
                + "\u001ba0\u001b!<F\u001ba1\u001b!\u000e===============\nA" + END;
        assertEquals("\u001ba1\u001dv0\u0000\u0002\u0000\u0002\u0000\u0080\u0040\u0000\u0080" + text + text, Phone.read(sink));
        printer.disconnect();
    }

    @Test
    public void textStyleAndCharsetSamples() throws Exception {
        PipedInputStream sink = connect();
        printer.printText("uno\n", activity);
        printer.printTextAndClose("dos", activity);
        printer.printText("tres", activity);
        assertEquals("\u001ba0uno\n\u001ba0dos", Phone.read(sink));

        sink = connect();
        printer.printStyleSamples(activity);
        String styles = Phone.read(sink);
        assertTrue(styles, styles.startsWith("\u001b!\u0000este es el estilo numero: 0\r\n\u001b!\u0001este"));
        assertTrue(styles, styles.endsWith("\u001b!?este es el estilo numero: 63\r\n"));

        sink = connect();
        printer.printCharsetTest(activity);
        String samples = Phone.read(sink);
        assertTrue(samples, samples.contains("IBM860--> \u00a4 \u009b \u00a0 \u0082 \u00a1 \u00a2 \u00a3 $ \n\r"));
        printer.disconnect();
    }

    @Test
    public void fileCipherRoundTripsOnlyWithItsKey() throws Exception {
        File plain = tmp.newFile();
        File sealed = tmp.newFile();
        File back = tmp.newFile();
        Files.write(plain.toPath(), "numeros 05 12".getBytes("UTF-8"));
        FileCipher.crypt(Cipher.ENCRYPT_MODE, "clave-1234567890", plain, sealed);
        assertEquals(16, sealed.length());
        assertFalse(new String(Files.readAllBytes(sealed.toPath()), "ISO-8859-1").contains("numeros"));
        FileCipher.crypt(Cipher.DECRYPT_MODE, "clave-1234567890", sealed, back);
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(back.toPath()));
        assertThrows(GeneralSecurityException.class, () -> FileCipher.crypt(Cipher.DECRYPT_MODE, "otra-clave-12345", sealed, back));
    }

    RectPaintHistoryEvent[] draw(ForegroundLinearLayout layout) {
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(2, 2, 2, 2);
        layout.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 20, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return new RectPaintHistoryEvent[] {shadow.getDrawnRect(0), shadow.getLastDrawnRect()};
    }

    @Test
    public void foregroundLayoutDrawsItsForegroundOverTheBackground() {
        ForegroundLinearLayout layout = new ForegroundLinearLayout(activity, null);
        layout.setForeground(new ColorDrawable(Color.RED));
        RectPaintHistoryEvent[] drawn = draw(layout);
        assertEquals(Color.WHITE, drawn[0].paint.getColor());
        assertEquals(Color.RED, drawn[1].paint.getColor());
        assertEquals(new Rect(0, 0, 20, 10), layout.getForeground().getBounds());

        GradientDrawable dot = new GradientDrawable();
        dot.setSize(4, 4);
        layout = new ForegroundLinearLayout(activity, null);
        layout.setForegroundGravity(Gravity.BOTTOM | Gravity.RIGHT);
        layout.setForeground(dot);
        draw(layout);
        assertEquals(new Rect(16, 6, 20, 10), dot.getBounds());

        layout = new ForegroundLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.foregroundInsidePadding, "false")
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right").build());
        layout.setForeground(dot);
        draw(layout);
        assertEquals(new Rect(14, 4, 18, 8), dot.getBounds());
    }
}
