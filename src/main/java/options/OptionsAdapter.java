/*
 * Adapts two parallel arrays, labels and icon resource ids, into a list of plain TextView rows.
 * Row position, item and id all share one index, so icons must be at least as long as labels or
 * getView throws for the later rows.
 */
package options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Menu list for the option screens: one row per label, with its icon on the left. An icon of 0
 * shows the label alone.
 */
public class OptionsAdapter extends BaseAdapter {

    Context context;
    String[] labels;
    int[] icons;

    public OptionsAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and fully reset below, so the cast assumes the list only ever
        // hands back rows this adapter made.
        TextView row = convertView != null ? (TextView) convertView : new TextView(context);
        row.setText(labels[position]);
        row.setTextSize(20);
        row.setPadding(24, 24, 24, 24);
        row.setCompoundDrawablePadding(24);
        // The icon goes on the left edge only, and an id of 0 leaves no drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        return row;
    }
}
