/*
 * Runs when annulment is confirmed. It reads the invoice id at the captured position, calls
 * annulInvoice, marks the in-memory item 'N' and redraws. AnnulTask's onPostExecute runs later on
 * the main thread and can set the item back to 'V'.
 */
package app.adapter;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final CancelClickListener listener;

    ConfirmCancelListener(CancelClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String id= listener.adapter.items.get(listener.position).getId();
        listener.adapter.annulInvoice(id, listener.position);
        listener.adapter.items.get(listener.position).setStatus("N");
        listener.adapter.refresh();
    }
}
