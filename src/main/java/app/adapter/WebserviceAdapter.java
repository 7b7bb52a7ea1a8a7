/*
 * Lists saved webservice entries by id and description, each with a delete button. On each bind
 * the button gets a WebserviceDeleteClickListener that holds this adapter and the row position.
 * After the user confirms, ConfirmDeleteListener calls deleteWebservice, then removes the entry
 * from webservices and refreshes.
 */
package app.adapter;

import app.db.TicketDatabase;
import app.db.Webservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposaj.R;

import java.util.List;

public class WebserviceAdapter extends RecyclerView.Adapter<WebserviceAdapter.WebserviceViewHolder> {

    Context context;
    /**
     * Shared with the caller's list, so ConfirmDeleteListener's removals change the caller's list
     * directly.
     */
    List<Webservice> webservices;

    public WebserviceAdapter(Context context, List<Webservice> events) {
        this.context = context;
        webservices = events;
    }

    @Override
    public WebserviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_recycler_webservices, null);
        return new WebserviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WebserviceViewHolder webserviceViewHolder, int i) {
        webserviceViewHolder.idLabel.setText(String.valueOf(webservices.get(i).getId()));
        webserviceViewHolder.descriptionLabel.setText(String.valueOf(webservices.get(i).getDescription()));
        // A new listener is created on each bind, so the position it holds is the one this row
        // shows now.
        webserviceViewHolder.deleteButton.setOnClickListener(new WebserviceDeleteClickListener(this, i));
    }

    /**
     * Package-visible so that ConfirmDeleteListener can call it. It deletes only the table row,
     * matching the id unquoted; the list entry is removed by the caller.
     */
    final void deleteWebservice(String webservice_id) {
        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
        ticketDatabase.execRaw("delete from  webservices where id=" + webservice_id);
    }

    @Override
    public int getItemCount() {
        return webservices.size();
    }

    public class WebserviceViewHolder extends RecyclerView.ViewHolder {
        public TextView idLabel;
        public TextView descriptionLabel;
        public Button deleteButton;

        public WebserviceViewHolder(View itemView) {
            super(itemView);

            idLabel = (TextView) itemView.findViewById(R.id.lbl_idwebservices);
            descriptionLabel = (TextView) itemView.findViewById(R.id.lbl_descripcion);
            deleteButton = (Button) itemView.findViewById(R.id.btn_eliminar);
        }
    }
}
