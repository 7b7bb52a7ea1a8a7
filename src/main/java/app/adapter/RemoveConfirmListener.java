/*
 * Removes the confirmed bet line from the adapter's list, then recomputes the total and redraws
 * the number rows.
 */
package app.adapter;

import android.content.DialogInterface;

import app.db.BetLine;

class RemoveConfirmListener implements DialogInterface.OnClickListener {

    final RemoveClickListener parent;

    RemoveConfirmListener(RemoveClickListener parent){this.parent = parent;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String number;

        for (BetLine betLine: parent.adapter.numbers) {
            number=String.valueOf(betLine.getNumber());
            // Compares number values, so the first line with that number is the one removed.
            if (number.equals(String.valueOf(parent.adapter.numbers.get(parent.position).getNumber()))){
                parent.adapter.numbers.remove(betLine);
                // Leaving the loop at once means iteration never continues over the list it just
                // changed.
                break;
            }
        }
        parent.adapter.updateNumbers(parent.adapter.numbers);

    }
}
