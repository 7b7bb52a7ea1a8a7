/*
 * Turns ticket data from intent extras into a QR image, shows it, saves it as a PNG and opens it
 * in a viewer. onCreate builds a text payload from the customer, draw and plays, then encodes it
 * as a 384 by 384 bitmap. For a belisario sale it also stamps a footer with business, draw, date
 * and total. saveAndShareImage reads that bitmap back from the ImageView and writes it under
 * Download/Reporte Tiempos on external storage. It then opens the file through a FileProvider URI
 * and closes this screen.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;


import com.lorradex.tiemposaj.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ResultadoimagenQR extends androidx.appcompat.app.AppCompatActivity {


    ImageView qrImage;
    ArrayList<String> numbers ;
    String qrContent ;

    String encrypt;
    String fecha ;
    String sorteoStr ;
    String cliente;
    String totalMonto;
    String belisarioSale;
    String nombreNegocio;
    TextView idLabel;
    Double montoBel;




    /**
     * Defaults for every extra. A missing key leaves empty text, no for both flags and a zero
     * amount.
     */
    public ResultadoimagenQR() {
        this.numbers = new ArrayList<String>();
        this.qrContent = "";

        encrypt = "no";
         fecha ="";
         sorteoStr ="";
         cliente="";
         totalMonto="";
         belisarioSale="no";
         nombreNegocio="";
         montoBel = 0.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultadoimagen);
        qrImage = (ImageView) findViewById(R.id.img_resultado);
        idLabel = (TextView) findViewById(R.id.txt_id);



        RelativeLayout principal = (RelativeLayout) findViewById(R.id.CL_principal);

        Bundle getdata = getIntent().getExtras();
        if (getdata != null) {

            if (getdata.getString("cliente") != null) {
                // The CRLF puts the customer on its own line at the top of the payload.
                cliente = getdata.getString("cliente") + "\r\n";
            }

            if (getdata.getString("belisario") != null) {
                belisarioSale = getdata.getString("belisario");
            }

            if (getdata.getString("totalmonto") != null) {
                // The total only fills the label and is not added to the payload.
                this.idLabel.setText(getdata.getString("totalmonto"));
            }

            // getDouble returns 0.0 for a missing key, so in that case the default stays.
            if (getdata.getDouble("totalmontobel") != 0.0) {
                this.montoBel = getdata.getDouble("totalmontobel");
            }

            if (getdata.getString("sorteo") != null) {
                sorteoStr = getdata.getString("sorteo");
            }

            if (getdata.getString("fecha") != null) {
                fecha = getdata.getString("fecha");
            }

            if (getdata.getString("encriptar") != null) {
                encrypt = getdata.getString("encriptar");
            }

            if (getdata.getString("negocio") != null) {
                nombreNegocio = getdata.getString("negocio");
            }

           // The payload starts with the customer and then the draw, and the plays follow directly
           // after the draw text.
           qrContent = qrContent +cliente+sorteoStr;

            if (getdata.getStringArrayList("numeros") != null) {
                this.numbers = getdata.getStringArrayList("numeros");

                if(this.numbers !=null)
                {

                    // Only exactly no formats each play. Any other value, not only si, takes the
                    // raw branch below.
                    if (this.belisarioSale.equals("no"))
                    {

                        for(String numero: this.numbers)
                        {
                            // Each entry is a number, an X, then an amount. "25X5" gives number 25
                            // and amount 05, so the line becomes 25X05 plus CRLF. An entry without
                            // an X has no jugadalist[1] and throws ArrayIndexOutOfBoundsException,
                            // outside the try below.
                            String[] jugadalist = numero.split("X");
                            String numval = jugadalist[0];
                            String monval = jugadalist[1];
                            if (monval.length() == 1) {
                                monval = "0" + monval;  }

                            qrContent = qrContent + numval.replace(",", "") + "X" + monval +  "\r\n";

                        }


                    }

                    else{

                        for(String numero: this.numbers)
                        qrContent = qrContent + numero.replace(",", "");
                    }


                }


            }




            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {

                // encode can throw WriterException, which the first catch handles. The matrix size
                // is then read back from the result.
                BitMatrix bitMatrix = multiFormatWriter.encode(qrContent, BarcodeFormat.QR_CODE, 384, 384);

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel, and the loop sets every pixel to black or white
                // from the matrix.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Only exactly si stamps the footer on the code.
                if (belisarioSale.equals("si"))
                {
                    // instantiate the bitmap and canvas
                    Canvas canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(10);

                    // intValue drops the fraction, so an amount of 1500.75 prints as Total: 1,500.
                    String footer = this.nombreNegocio+" --> "+sorteoStr+" "+fecha+" Total: "+formatAmount(String.valueOf(this.montoBel.intValue()));
                    // Drawn at text size 10 with its start 15 pixels in and its baseline 15 pixels
                    // down, over the top-left of the code.
                    canvas.drawText (footer, 15,15,paint);

                }


                qrImage.setImageBitmap(bmp);

                // This call must follow setImageBitmap, because saveAndShareImage takes the bitmap
                // back from the ImageView's drawable.
                saveAndShareImage();

            } catch (WriterException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error al crear imagen!: " + e.getMessage(), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error al crear imagen!: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }



        }


    }

    private  void saveAndShareImage()
    {
        String nameImg = "";
        // Only si adds the _enc suffix. Draw S1 with date text F gives S1-F_enc.png, otherwise
        // S1-F.png.
        if(encrypt.equals("si"))
        {nameImg = sorteoStr+"-"+fecha+"_enc"+".png";}
        else
        {nameImg = sorteoStr+"-"+fecha+".png";}

        final  String miruta= "/Download/Reporte Tiempos";
        File file = Environment.getExternalStorageDirectory();
        final File folder = new File(file, "/"+miruta);
        final File fileAbrir = new File(file, miruta + "/"+nameImg);
        boolean success = true;

        if (!folder.exists()) {
            try {
                // mkdir creates only the last directory. If it fails without throwing, the method
                // goes on and the file write below fails instead.
                success = folder.mkdir();
            } catch (SecurityException se) {
                success = false;
                Toast.makeText(getApplicationContext(),"Error al crear el directorio" , Toast.LENGTH_LONG).show();
            }

            if (success) {
                Toast.makeText(getApplicationContext(),"Se creó el directorio "+miruta+" para guardar los reportes" , Toast.LENGTH_LONG).show();
            }

        }

        try {

            // The cast holds because setImageBitmap installs a BitmapDrawable.
            Bitmap bmap = ((BitmapDrawable)qrImage.getDrawable()).getBitmap();
            FileOutputStream f = new FileOutputStream(fileAbrir);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            f.flush();
            f.close();

        } catch (Exception e) {

            Toast.makeText(this.getApplicationContext(), "Error al crear imagen!: " + e.getMessage() , Toast.LENGTH_LONG).show();
            // After a failed write nothing is opened and the screen stays open.
            return;
        }


        // The authority string must match a provider declared in the manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.example.tiempos", fileAbrir);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the viewer app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

        // Closes this screen once the viewer has been started, returning to the caller.
        this.onBackPressed();

    }


    private String formatAmount(String number) {
        DecimalFormatSymbols formatter = new DecimalFormatSymbols(Locale.ENGLISH);
        // English symbols keep comma grouping on any device locale, so "1500" gives "1,500". The
        // text must be a whole number, or parseInt throws.
        return new DecimalFormat("###,###",formatter).format(Integer.parseInt(number));
    }

}
