/*
 * Carries out a confirmed webservice deletion: the entry at the listener's stored position is
 * deleted from the database by its id, then removed from the adapter's list, and the whole list is
 * redrawn.
 */
package app.adapter;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final WebserviceDeleteClickListener listener;

    ConfirmDeleteListener(WebserviceDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        listener.adapter.deleteWebservice(
                listener.adapter.webservices.get(listener.position).getId()
        );
        listener.adapter.webservices.remove(
                listener.adapter.webservices.get(listener.position)
        );
        listener.adapter.notifyDataSetChanged();
    }
}
