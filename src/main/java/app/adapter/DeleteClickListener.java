/*
 * Opens a yes/no confirmation when a row's delete button is tapped; only the yes button reaches
 * DeleteConfirmListener, which removes the bet line and refreshes the list.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final NumberAdapter adapter;
    final int position;

    DeleteClickListener(NumberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(adapter.context);
        dlgAlert.setMessage("Desea Eliminar el Número?.");
        // Back presses and outside taps cannot dismiss the dialog, so the user must answer.
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("si", new DeleteConfirmListener(this));
        dlgAlert.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlgAlert.show();
    }
}
