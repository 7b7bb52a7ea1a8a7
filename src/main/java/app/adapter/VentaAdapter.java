/*
 * Shows the sold numbers one row per NumberItem: the number, its amount, and its reventado amount
 * only when that amount is above zero, with both amounts prefixed by the colón sign.
 */
package app.adapter;

import app.db.NumberItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.util.List;

public class VentaAdapter extends RecyclerView.Adapter<VentaAdapter.VentaViewHolder> {
    /**
     * Shared by reference with the caller's list.
     */
    List<NumberItem> items;

    public VentaAdapter(Context context, List<NumberItem> events) {
        items = events;
    }

    @Override
    public VentaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_recycler_ventas, null);
        return new VentaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VentaViewHolder eventsViewHolder, int i) {
        eventsViewHolder.numLabel.setText(String.valueOf(items.get(i).getNumero()));
        eventsViewHolder.amountLabel.setText("   \u20a1" + String.valueOf(items.get(i).getMonto()));
        // getMontoReven is text and is parsed here, so it must hold a whole number or parseInt
        // throws. "0" or a negative value blanks the label, while "250" shows as "   ₡250".
        int montoReven = Integer.parseInt(items.get(i).getMontoReven());
        if (montoReven > 0) {
            eventsViewHolder.reventAmountLabel.setText("   \u20a1" + String.valueOf(items.get(i).getMontoReven()));
        } else {
            // Cleared explicitly because a recycled holder may still show the previous row's
            // amount.
            eventsViewHolder.reventAmountLabel.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VentaViewHolder extends RecyclerView.ViewHolder {
        public TextView numLabel;
        public TextView amountLabel;
        public TextView reventAmountLabel;

        public VentaViewHolder(View itemView) {
            super(itemView);
            numLabel = (TextView) itemView.findViewById(R.id.lbl_num);
            amountLabel = (TextView) itemView.findViewById(R.id.lbl_monto);
            reventAmountLabel = (TextView) itemView.findViewById(R.id.lbl_montoreven);
        }
    }
}
