/*
 * Fills a ticket layout with header, numbers and detail from intent extras, renders its root view
 * offscreen into a PNG under Download/Reporte Tiempos on external storage, opens the file in an
 * image viewer and leaves the screen. All of this runs in onCreate in order: set the text, create
 * the folder if it is absent, measure, lay out and draw the view, write the file, then share it
 * through a FileProvider content URI with read permission.
 */
package com.lorradex.numberpos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lorradex.tiemposaj.R;

import java.io.File;
import java.io.FileOutputStream;

public class crea_papelito_img extends AppCompatActivity {

    TextView header, numbers1, detail;
    RelativeLayout root;



    @SuppressLint("WrongThread")
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.crearimagenfactura);

        header = (TextView) findViewById(R.id.txtencabezado_IR);
        numbers1 = (TextView) findViewById(R.id.txtnumeros_uno_IR);
        detail = (TextView) findViewById(R.id.txtdetalle_IR);
        root = (RelativeLayout) findViewById(R.id.principal);
        // Fallback name parts, used only when the intent carries no extras at all.
        String fechaActual ="no definida todavia", tipoSorteo ="no definido todavia", cliente="no definido todavia";
        String fileName;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            header.setText(extras.getString("encabezado"));
            numbers1.setText(extras.getString("nums1"));
            detail.setText(extras.getString("detalle"));
            tipoSorteo = extras.getString("tipo_sorteo");
            cliente = extras.getString("cliente_sorteo");
            fechaActual = extras.getString("fecha_sorteo");
        }

        // The client comes first with no separator. For example, cliente "C1", tipo "Tarde" and
        // fecha "2" give C1Tarde-2.png. Any missing key adds the text "null" to the name.
        fileName = cliente + tipoSorteo + "-" + fechaActual + ".png";

        String baseDir= android.os.Environment.getExternalStorageDirectory().toString();
        String dirname = "/Reporte Tiempos";
        String relpath = "/Download"+dirname;

        // folder2 is where the file is written. folder is the same path and is the one checked and
        // created.
        File folder2 = new File(Environment.getExternalStorageDirectory(),"/Download/Reporte Tiempos");
        File folder = new File(baseDir, relpath );
        if(!folder.exists() ) {
            boolean success = true;
            try
            {
                // mkdir creates only the last directory, so it returns false when Download is
                // absent, and the write below then fails into the catch.
                success = folder.mkdir();
            }
            catch (SecurityException se)
            {
                Toast.makeText(this,"Error al crear el directorio",Toast.LENGTH_LONG).show();
                success = false;
            }
            if(success)
            {
                Toast.makeText(this,"Se creó el directorio "+relpath+" para guardar los reportes",Toast.LENGTH_LONG).show();
            }
        }

        try {

            root.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the view take its full content size, so the whole ticket is
            // captured, not just what would fit on screen. layout then fixes that size at 0,0
            // before the cache is built.
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

            root.buildDrawingCache(true);
            // The bitmap is cut to the measured size before the cache is switched off.
            Bitmap b = Bitmap.createBitmap(root.getDrawingCache(), 0, 0, root.getMeasuredWidth(),
                    root.getMeasuredHeight());
            root.setDrawingCacheEnabled(false);
            FileOutputStream fos = new FileOutputStream(new File(folder2, fileName));
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Capture or write errors are shown here, and the return keeps the viewer from being
            // started.
            Toast.makeText(this, "Error al crear imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        File newFile = new File(Environment.getExternalStorageDirectory()+"/Download/Reporte Tiempos", fileName);
        // The viewer gets a content URI with temporary read permission instead of a file path. The
        // authority must match the app's declared provider.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposaj",newFile);

        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(Intent.ACTION_VIEW);
        // Set the URI and data type
        broadCastIntent.setDataAndType(contentUri, "image/*");
        // Set the flags
        broadCastIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(broadCastIntent);

        // Closes this screen once the viewer has been launched.
        onBackPressed();

    }
}
