/*
 * Shows one row per sales Profile with its invoice and paid state, client, amount and profit, and
 * holds the database write for the paid flag. Tapping an invoice label goes through
 * InvoiceClickListener and ToggleConfirmListener, which call updatePaymentStatus, flip the
 * Profile's flag and then call refresh to redraw. Those listeners read the winners list by row
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import app.db.Profile;
import app.db.TicketDatabase;

import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.WinnerViewHolder> {

    Context context;
    List<Profile> winners;


        public SalesAdapter(Context context,List<Profile> winners) {
            this.context = context;
            this.winners = winners;
        }

    /**
     *  Update  Payment Status
     * @param invoice invoice id
     * @param status current paid flag; the opposite value is stored
     */
    final void updatePaymentStatus(final String invoice, String status){
        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
        // Only the exact string "no" counts as unpaid; any other value, such as "si", is written
        // back as 'no'.
        if (status.equals("no"))
            ticketDatabase.execRaw("update ventatiemposenc set pagada='si' where id="+invoice);
        else
            ticketDatabase.execRaw("update ventatiemposenc set pagada='no' where id="+invoice);

    }

    public class WinnerViewHolder extends RecyclerView.ViewHolder {

        public TextView clientLabel;
        public TextView invoiceLabel;
        public TextView amountLabel;
        public TextView profitLabel;


        public WinnerViewHolder(View itemView) {

            super(itemView);

            invoiceLabel = (TextView) itemView.findViewById(R.id.lbl_factu);
            clientLabel = (TextView) itemView.findViewById(R.id.lbl_cliente);
            amountLabel= (TextView) itemView.findViewById(R.id.lbl_monto);
            profitLabel= (TextView) itemView.findViewById(R.id.lbl_ganancia);

        }
    }

    @Override
    public SalesAdapter.WinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row's XML layout parameters are dropped, so RecyclerView assigns
        // its default ones.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_ganadores, null);

        return new WinnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SalesAdapter.WinnerViewHolder holder, final int position) {
        // Any paid value other than "no" is shown as paid.
        if(winners.get(position).getPaid().equals("no"))
            holder.invoiceLabel.setText("Factura: "+winners.get(position).getInvoice()+"(Sin Pagar)");
        else
            holder.invoiceLabel.setText("Factura: "+winners.get(position).getInvoice()+"(Pagada)") ;

        holder.clientLabel.setText(String.valueOf(winners.get(position).getClient()));
        holder.amountLabel.setText(String.valueOf(winners.get(position).getAmount()));
        holder.profitLabel.setText(String.valueOf(winners.get(position).getProfit()));

        // A new listener on each bind captures this row's position.
        holder.invoiceLabel.setOnClickListener(new InvoiceClickListener(this,position));
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }
    /**
     * Redraws every row; it is called after a toggle changes a Profile in place.
     */
    public void refresh(){
            notifyDataSetChanged();
    }
}
