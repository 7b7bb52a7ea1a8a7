/*
 * Handles a tap on a webservice row's delete button with a dialog that cannot be cancelled. SI
 * passes this listener, with its adapter and position, to ConfirmDeleteListener, and NO just
 * closes the dialog.
 */
package app.adapter;

import android.view.View;

class WebserviceDeleteClickListener implements View.OnClickListener {
    final int position;
    final WebserviceAdapter adapter;

    WebserviceDeleteClickListener(WebserviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.context);
        builder.setMessage("Está seguro que desea eliminar la dirección?")
                .setCancelable(false)
                .setPositiveButton("SI", new ConfirmDeleteListener(this))
                .setNegativeButton("NO", null)
                .show();
    }
}
