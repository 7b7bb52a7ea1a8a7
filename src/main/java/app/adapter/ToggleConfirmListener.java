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
        parent.adapter.updatePaymentStatus(invoice, parent.adapter.sales.get(parent.position).getRemarks());

        if (parent.adapter.sales.get(parent.position).getRemarks().equals("no"))
            parent.adapter.sales.get(parent.position).setRemarks("si");
        else
            parent.adapter.sales.get(parent.position).setRemarks("no");

        parent.adapter.refresh();
    }
}
