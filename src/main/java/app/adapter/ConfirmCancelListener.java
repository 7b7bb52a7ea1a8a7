package app.adapter;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final CancelClickListener listener;

    ConfirmCancelListener(CancelClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String id= InvoiceAdapter.items.get(listener.position).getDate();
        listener.adapter.annulInvoice(id, listener.position);
        InvoiceAdapter.items.get(listener.position).setDescription("N");
        listener.adapter.refresh();
    }
}
