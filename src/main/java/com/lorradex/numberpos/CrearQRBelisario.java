/*
 * Shows a lottery sale summary passed in through the launching Intent's extras, including a QR
 * code built from the sold number rows. It saves a PNG snapshot of the whole screen layout under
 * the external Download folder and opens it in an image viewer. Then it closes itself. All work
 * happens once, in onCreate, and only when the Intent carries extras.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.lorradex.tiemposaj.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CrearQRBelisario extends AppCompatActivity
{
    String business;
    TextView businessLabel;
    String date;
    TextView dateLabel;
    String draw;
    TextView drawLabel;
    TextView totalLabel;
    ImageView qrImage;
    TextView returnLabel;
    Double total;
    /**
     * Starts as an empty list in the constructor and is replaced by the "numeros" extra when one
     * is present.
     */
    ArrayList<String> numbers;
    ConstraintLayout mainLayout;

    String returnText;

    //Para formato de miles
    private String formatAmount(String amount){
        DecimalFormatSymbols symbols=new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat decimalFormat=new DecimalFormat("###,###",symbols);
        String formato =decimalFormat.format(Integer.parseInt(amount));
        return formato;
    }

    public CrearQRBelisario() {

        this.numbers=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_qrbelisario);
        businessLabel=findViewById(R.id.txt_negocio);
        drawLabel=findViewById(R.id.txt_sorteo);
        dateLabel=findViewById(R.id.txt_fecha);
        returnLabel=findViewById(R.id.txt_retorno);
        qrImage=findViewById(R.id.img_QR);
        totalLabel=findViewById(R.id.txt_total);
        mainLayout=findViewById(R.id.principal);

        Bundle bundle =getIntent().getExtras();

        if(bundle !=null){

            // Each text extra fills its field and label only when present. A missing one leaves
            // the field null and the label showing its layout text.
            if(bundle.getString("negocio")!=null){
                this.business=bundle.getString("negocio");
                this.businessLabel.setText(this.business);
            }
            if(bundle.getString("sorteo")!=null){
                this.draw=bundle.getString("sorteo");
                this.drawLabel.setText(this.draw);
            }
            if(bundle.getString("fecha")!=null){
                this.date=bundle.getString("fecha");
                this.dateLabel.setText(this.date);
            }
            if(bundle.getString("retorno")!=null){
                this.returnText=bundle.getString("retorno");
                this.returnLabel.setText(this.returnText);
            }
            // Bundle.getDouble returns 0 for a missing key, so an absent or zero total leaves the
            // total label untouched and total null. The value is truncated before formatting:
            // 12500.75 is shown as "Total: 12,500".
            if (bundle.getDouble("total")!=0){
                this.total=bundle.getDouble("total");
                String formato=formatAmount(String.valueOf(this.total.intValue()));
                this.totalLabel.setText("Total: "+formato);
            }
            String qrStr="";
            if(bundle.getStringArrayList("numeros")!=null){
                this.numbers=bundle.getStringArrayList("numeros");
                if(this.numbers!=null){
                    // Rows are joined with no separator, so the QR payload is the exact
                    // concatenation of the list's entries.
                    for(String row:this.numbers){
                        qrStr+=row;
                    }
                }
            }
            MultiFormatWriter writer=new MultiFormatWriter();


            try{
                // Any failure from encoding through bitmap building lands in the outer catch,
                // which only prints the trace. The activity then stays open without a saved image.
                BitMatrix matrix=writer.encode(qrStr,BarcodeFormat.QR_CODE,384,384);
                int w=matrix.getWidth();
                int h=matrix.getHeight();

                // Each QR module becomes one pixel, black when set and white otherwise. RGB_565 is
                // enough because the image has no transparency.
                Bitmap bmp=Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
                for(int x=0;x<w;x++){
                    for (int y=0;y<h;y++){
                        bmp.setPixel(x,y,matrix.get(x,y)?Color.BLACK:Color.WHITE);
                    }
                }
                this.qrImage.setImageBitmap(bmp);
                // String concatenation turns any missing business, draw or date into the text
                // "null" inside the file name.
                String fileName=this.business+this.draw+"-"+this.date+".png";
                boolean success =false;

                File root= Environment.getExternalStorageDirectory();
                File dir=new File(root,"/Download/Reporte Tiempos");

                File file=new File(root,"/Download/Reporte Tiempos/"+fileName);
                // mkdir creates only the last folder, so it returns false if the Download folder
                // itself is missing. The toast then appears only when a SecurityException is
                // thrown.
                if(!dir.exists()){
                    try {
                        success = dir.mkdir();
                    }catch (SecurityException e){
                        Toast.makeText(this, "Error al crear el directorio", Toast.LENGTH_LONG).show();
                    }
                    if(success){
                        Toast.makeText(this, "Se creó el directorio "+"/Download/Reporte Tiempos"+" para guardar los reportes", Toast.LENGTH_LONG).show();
                    }

                }
                try {
                    mainLayout.setDrawingCacheEnabled(true);

                    //measure view to layout it
                    mainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());

                    mainLayout.buildDrawingCache(true);

                    // The cache is copied into a new bitmap before caching is disabled, because
                    // disabling the drawing cache releases the cached bitmap.
                    Bitmap b = Bitmap.createBitmap(mainLayout.getDrawingCache(), 0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());

                    mainLayout.setDrawingCacheEnabled(false);
                    FileOutputStream out = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }catch (Exception  ex){
                    ex.printStackTrace();
                    Toast.makeText(this, "Error al crear imagen: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    // The authority string must match a FileProvider declared by the app. The
                    // read-permission flag lets the external viewer open the content URI. This
                    // step runs even if writing the PNG failed.
                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(),
                            "com.lorradex.tiemposaj", file);
                    Intent myIntent = new Intent();
                    myIntent.setAction(Intent.ACTION_VIEW);
                    myIntent.setDataAndType(uri, "image/*");
                    myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(myIntent);
                    // Closes this screen once the viewer is launched, so going back does not
                    // return here.
                    this.onBackPressed();

                } catch (Exception e) {
                    e.printStackTrace();
                }



            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
