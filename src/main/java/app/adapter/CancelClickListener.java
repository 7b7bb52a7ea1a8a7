/*
 * Shows a confirmation dialog when a row's cancel button is clicked. SI hands this listener, which
 * carries the adapter and row position, to ConfirmCancelListener. NO just closes the dialog.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final InvoiceAdapter adapter;
    final int position;

    CancelClickListener(InvoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder ad=new AlertDialog.Builder(adapter.context);
        ad.setMessage("Esta Seguro que desea Anular la Factura?").setCancelable(false).setPositiveButton("SI", new ConfirmCancelListener(this)).setNegativeButton("NO",null).show();
    }
}
