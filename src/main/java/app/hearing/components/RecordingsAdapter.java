/*
 * Lists recording names in one-text rows, reusing a recycled row when one is given and otherwise
 * inflating the row layout.
 */
package app.hearing.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.PremiumActivity;

import java.util.List;

/**
 * The recordings by name. It shows the given list itself, so removing from the adapter shrinks that list.
 */
public class RecordingsAdapter extends ArrayAdapter<String> {
    /**
     * The task parameter is not kept; resource goes to ArrayAdapter, but getView inflates its own
     * layout.
     */
    public RecordingsAdapter(PremiumActivity.RecordingsLoadTask task, Context context, int resource, List<String> names) {
        super(context, resource, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its text is set.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amplifier_name, parent, false);
        ((TextView) view.findViewById(R.id.text_amplifier_name)).setText(getItem(position));
        return view;
    }
}
