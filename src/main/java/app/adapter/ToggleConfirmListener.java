/*
 * Applies a confirmed paid/unpaid toggle: it writes the flipped flag to the database, makes the
 * same flip on the in-memory Profile, and redraws the sales list.
 */
package app.adapter;

import android.content.DialogInterface;

class ToggleConfirmListener implements DialogInterface.OnClickListener{
    final InvoiceClickListener parent;
    final String invoice;

    ToggleConfirmListener(InvoiceClickListener parent, String invoice){
        this.parent = parent;
        this.invoice = invoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This must run before the in-memory flip, since it stores the opposite of the value it is
        // given.
        parent.adapter.updatePaymentStatus(invoice, parent.adapter.winners.get(parent.position).getPaid());

        if (parent.adapter.winners.get(parent.position).getPaid().equals("no"))
            parent.adapter.winners.get(parent.position).setPaid("si");
        else
            parent.adapter.winners.get(parent.position).setPaid("no");

        parent.adapter.refresh();
    }
}
