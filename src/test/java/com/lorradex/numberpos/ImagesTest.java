package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    Intent extras(Class<?> screen, String... pairs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    Bitmap saved(Class<? extends Activity> screen, Intent intent, String authority, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://" + authority + "/reportes/" + Uri.encode(name), view.getData().toString());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] bytes = Files.readAllBytes(new File(Phone.reports(), name).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static String qr(Bitmap png) throws Exception {
        int w = png.getWidth(), h = png.getHeight();
        int[] pixels = new int[w * h];
        png.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void ticketImage() throws Exception {
        Bitmap png = saved(crea_papelito_img.class, extras(crea_papelito_img.class, "encabezado", "Tiempos\nPAPELITO: 2\n", "nums1", "500    07\n1,000  05x12\n",
                "detalle", "CLIENTE: Luis\n", "tipo_sorteo", "La Primera 10AM", "fecha_sorteo", "01-02-2025", "cliente_sorteo", "01-02-20252"),
                "com.lorradex.tiemposaj", "01-02-20252La Primera 10AM-01-02-2025.png");
        assertTrue(png.getWidth() > 50 && png.getHeight() > 100);
    }

    @Test
    public void reportImage() throws Exception {
        Bitmap png = saved(cia.class, extras(cia.class, "encabezado", "VENTAS", "nums1", "05 1,000\n", "nums2", "07 500\n", "nums3", "12 1,000\n",
                "detalle", "TOTAL: 2,500", "tipo_sorteo", "Tica 1PM", "fecha_sorteo", "01-02-2025"),
                "com.lorradex.tiemposaj", "Tica 1PM-01-02-2025.png");
        assertTrue(png.getWidth() > 50 && png.getHeight() > 50);
    }

    @Test
    public void saleQr() throws Exception {
        Intent intent = extras(ResultadoimagenQR.class, "cliente", "Ana", "sorteo", "Tica 1PM", "fecha", "01-02-2025");
        intent.putStringArrayListExtra("numeros", new ArrayList<>(Arrays.asList("1,000X5", "200X12")));
        Bitmap png = saved(ResultadoimagenQR.class, intent, "com.example.tiempos", "Tica 1PM-01-02-2025.png");
        assertEquals(384, png.getWidth());
        assertEquals("Ana\r\nTica 1PM1000X05\r\n200X12\r\n", qr(png));
    }

    @Test
    public void belisarioSaleJoinsEntriesIntoAnEncQr() throws Exception {
        Intent intent = extras(ResultadoimagenQR.class, "belisario", "si", "encriptar", "si", "negocio", "Tiempos", "sorteo", "Tica 1PM", "fecha", "01-02-2025");
        intent.putExtra("totalmontobel", 1200.0);
        intent.putStringArrayListExtra("numeros", new ArrayList<>(Arrays.asList("05,1000;", "12,200;")));
        Bitmap png = saved(ResultadoimagenQR.class, intent, "com.example.tiempos", "Tica 1PM-01-02-2025_enc.png");
        assertEquals("Tica 1PM051000;12200;", qr(png));
    }

    @Test
    public void belisarioQr() throws Exception {
        Intent intent = extras(CrearQRBelisario.class, "negocio", "Tiempos", "sorteo", "Tica 1PM", "fecha", "01-02-2025", "retorno", "80");
        intent.putExtra("total", 1200.0);
        intent.putStringArrayListExtra("numeros", new ArrayList<>(Arrays.asList("05,1000;", "12,200;")));
        Bitmap png = saved(CrearQRBelisario.class, intent, "com.lorradex.tiemposaj", "TiemposTica 1PM-01-02-2025.png");
        assertEquals(400, png.getWidth());
        assertTrue(png.getHeight() > 400);
        assertEquals("05,1000;12,200;", qr(png));
    }
}
