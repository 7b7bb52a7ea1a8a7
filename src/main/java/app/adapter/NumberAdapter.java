/*
 * Lists bet lines, showing each number with its amounts and, per row, that number's recorded sales
 * for the draw picked in the spinner and the date typed in the date field. Binding a row queries
 * TicketDatabase to show how much more of a restricted number can be sold, or by how much its
 * limit is exceeded. updateTotal writes the sum of all amounts to the total label. The delete and
 * remove listeners edit the shared numbers list and then call updateNumbers to recompute the total
 * and redraw.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import app.db.BetLine;
import app.db.TicketDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberViewHolder> {

    Context context;

    EditText dateInput;
    Spinner lotteryTypeSpinner;

    /**
     * English symbols make the comma the grouping separator whatever the device locale is.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    int total=0;
    TextView totalLabel;
    List<BetLine> numbers = new ArrayList<>();


    public NumberAdapter(Context context, List<BetLine> numbers, TextView lbl_total,int total, Spinner spnrTipoSorteo, EditText txtfecha) {
        this.context = context;
        this.numbers = numbers;
        this.totalLabel = lbl_total;
        this.total = total;
        this.lotteryTypeSpinner = spnrTipoSorteo;
        this.dateInput = txtfecha;

    }

    /**
     * Format  Number
     **/
    private String formatNumber(String amount){
        // Integer.parseInt needs a whole-number string, or it throws; 1500 becomes "1,500".
        DecimalFormat formatter = new DecimalFormat("###,###",symbols);
        return formatter.format(Integer.parseInt(amount));
    }

    /**
     * Total to pay
     **/
    private void updateTotal(){

        if(numbers!=null){

            // The total is rebuilt from scratch by adding each line's amount and reventado amount;
            // lines of 1000+500 and 200+0 give "Total a Pagar: ₡1,700".
            total= 0;
            for(BetLine number: numbers){
                total+=number.getAmount()+number.getReventadoAmount();
            }
            String totalToPay= "Total a Pagar: ₡"+formatNumber(String.valueOf(total));
            totalLabel.setText(totalToPay);
        }
    }

    @Override
    public NumberAdapter.NumberViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_numeros, null);

        return new NumberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NumberViewHolder holder, final int position) {
        String number;
        holder.amountLabel.setText(String.valueOf(formatNumber(String.valueOf(numbers.get(position).getAmount()))));

        if (numbers.get(position).getReventadoAmount() > 0 ) {
            holder.reventAmountLabel.setText(String.valueOf(formatNumber(String.valueOf(numbers.get(position).getReventadoAmount()))));
        } else {
            holder.reventAmountLabel.setText("");
        }

        // Single-digit numbers get a leading zero, so 7 shows as "07".
        if(numbers.get(position).getNumber()<10) number="0"+String.valueOf(numbers.get(position).getNumber());
        else number=String.valueOf(numbers.get(position).getNumber());
        holder.numberLabel.setText(number);

        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
        // The part of the spinner text before the first "-" is used as the draw id in every query
        // below.
        String [] item=String.valueOf(lotteryTypeSpinner.getSelectedItem()).split("-");
        String amount=String.valueOf(numbers.get(position).getAmount());
        String numero=String.valueOf(numbers.get(position).getNumber());

        // Sums the amounts for this number in sales with state 'V' for the selected draw whose
        // draw date, as dd-mm-yyyy, equals the date field; single quotes are doubled to keep the
        // typed text inside the SQL string.
        Double ventatotal=Double.parseDouble(ticketDatabase.queryScalar("select ifnull(sum(det.monto),0) monto "+
                "from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo"+
                "\twhere estado='V' "+
                "  and  enc.id=det.id "+
                " and enc.tiposorteo=tipo.id  "+
                " and  det.numero="+numero+"  "+
                " and tipo.id="+item[0]+" and strftime('%d-%m-%Y',enc.fechadesorteo)='"+dateInput.getText().toString().replace("'", "''")+"'"));

        // With no restriction rows the sum is null, so the query yields 100, and the check below
        // treats that value as not restricted.
        String montopermite=ticketDatabase.queryScalar("SELECT ifnull(sum(numero),100) from numsrestring where sorteo="+item[0]+" and numero="+numero);

        // The sales text is set only when the spinner has a non-empty selection.
        if   (lotteryTypeSpinner.getCount()!=0 && (!lotteryTypeSpinner.getSelectedItem().toString().equals("") )) {

            DecimalFormat formatter = new DecimalFormat("###,###",symbols);
            holder.ventastxt.setText("Ventas Del "+number+":₡"+formatter.format(ventatotal));
            // A restricted number: compare its sales with the allowed amount (fixed, or a percentage of the draw's total)
            if(!montopermite.equals("100")) {
                // Total sold in the whole draw on that date, which is the base for a percentage
                // limit.
                Double totalxsorteo=Double.parseDouble(ticketDatabase.queryScalar("SELECT ifnull(sum(det.monto),0) monto "+
                        " FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo "+
                        "where enc.id=det.id "+
                        "and enc.tiposorteo=tipo.id "+
                        "and estado='V' "+
                        "and strftime('%d-%m-%Y',fechadesorteo)='"+dateInput.getText().toString().replace("'", "''")+"' "+
                        "and enc.tiposorteo="+item[0]));
                Double porcentaje=Double.parseDouble(ticketDatabase.queryScalar("select ifnull(max(porcentaje),0) from numsrestring where sorteo="+item[0]+" and numero="+numero));

                Double montopermitio=Double.parseDouble(ticketDatabase.queryScalar("select ifnull(max(montopermitido),0) from numsrestring where sorteo="+item[0]+" and numero="+numero));
                // A nonzero percentage overrides the fixed amount: 10% of ₡50,000 allows ₡5,000.
                if (porcentaje!=0){
                    montopermitio=porcentaje*totalxsorteo/100;
                }

                // With ₡6,000 sold against ₡5,000 allowed, the text turns red and shows "Excedido
                // por ₡1,000"; the next check handles the rest with the remaining amount.
                if (ventatotal>montopermitio){
                    holder.ventastxt.setTextColor(Color.parseColor("#cc0000"));
                    holder.ventastxt.append("\nExcedido por ₡"+ formatter.format(ventatotal-montopermitio));
                }
                if  (ventatotal<=montopermitio) {
                    holder.ventastxt.setTextColor(Color.parseColor("#999900"));
                    holder.ventastxt.append("\nDisponible ₡"+ formatter.format(montopermitio-ventatotal));
                }

            }

        }

        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,position));
        holder.numberLabel.setOnClickListener(new RemoveClickListener(this,position));
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * Recomputes the total from the numbers field, then redraws all rows; the confirm listeners
     * call it right after they remove from that list.
     */
    public void updateNumbers(List<BetLine>list){
        updateTotal();
        notifyDataSetChanged();
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        public TextView numberLabel;
        public TextView amountLabel;
        public TextView reventAmountLabel;
        public TextView deleteButton;
        public TextView ventastxt;

        public NumberViewHolder(View view) {
            super(view);
            ventastxt=(TextView)view.findViewById(R.id.lbl_ventasnum);
            numberLabel = (TextView) view.findViewById(R.id.lbl_numero);
            amountLabel = (TextView) view.findViewById(R.id.lbl_monto);
            reventAmountLabel = (TextView) view.findViewById(R.id.lbl_montoreven);
            deleteButton = (TextView) view.findViewById(R.id.btn_eliminar);
        }
    }
}
