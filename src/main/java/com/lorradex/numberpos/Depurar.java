/*
 * Deletes ticket records whose draw date is older than the number of months chosen in a spinner,
 * then returns to CrearPapelito. The deletion runs on the single shared TicketDatabase instance
 * and starts only when the delete button is pressed.
 */
package com.lorradex.numberpos;

import app.db.TicketDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorradex.tiemposaj.R;

public class Depurar extends AppCompatActivity {

    Button deleteButton;
    Spinner monthsSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depurar);
        this.deleteButton=findViewById(R.id.btn_borrar);
        this.monthsSpinner =findViewById(R.id.spnr_cant_meses);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected text goes straight into an SQLite date modifier: "3" yields
                // date('now', '-3 months'). fechadesorteo is compared to it as text in YYYY-MM-DD
                // form.
                String mes=monthsSpinner.getSelectedItem().toString();

                TicketDatabase database=TicketDatabase.getInstance(getApplicationContext());
                String sql1="delete from ventatiemposdet where id in(select id from ventatiemposenc where fechadesorteo<date('now', '-"+mes+" months'))";
                String sql2="delete from ventatiemposenc where fechadesorteo<date('now', '-"+mes+" months')";
                // Detail rows must be removed first, because they are found through the ids of the
                // matching headers. Once the headers are deleted, that subquery would match
                // nothing.
                database.execRaw(sql1);
                database.execRaw(sql2);
                Toast.makeText(Depurar.this, "Datos Eliminados.", Toast.LENGTH_LONG).show();
                Intent intent;
                // ifnull turns a null parametros value into "no".
                String sql="Select  ifnull(parametros,'no')  from configuracion where descripcion='vende_pri_nums'";
                String request=database.queryScalar(sql);
                if(request.equals("no")){
                    intent =new Intent(Depurar.this, CrearPapelito.class);
                }else{
                    intent =new Intent(Depurar.this, CrearPapelito.class);

                }
                // CLEAR_TOP removes any activities above an existing CrearPapelito instance, so
                // back navigation does not land on this screen again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }
}
