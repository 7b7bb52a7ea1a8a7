/*
 * When a sales row's invoice label is tapped, asks whether to toggle that invoice's paid flag; yes
 * passes the invoice to ToggleConfirmListener, and no just closes the dialog.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;

class InvoiceClickListener implements View.OnClickListener {
    final SalesAdapter adapter;
    final int position;

    InvoiceClickListener(SalesAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Read at tap time from the row's current Profile.
        final String invoice = adapter.winners.get(position).getInvoice();
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(adapter.context);
        dlgAlert.setMessage("Marcar/Desmarcar como pagada?"+invoice);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("SI", new ToggleConfirmListener(this,invoice));
        dlgAlert.setNegativeButton("NO",null);
        dlgAlert.show();
    }
}
