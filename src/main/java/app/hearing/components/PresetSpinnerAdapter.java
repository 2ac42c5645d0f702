/*
 * Styles the preset spinner's rows from the backing list: the closed spinner shows the chosen
 * preset at 24sp, and the open list shows each preset at 20sp, both centred in the same bold font.
 */
package app.hearing.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytador.soundamplifier.PremiumActivity;

import java.util.List;

public class PresetSpinnerAdapter extends ArrayAdapter<String> {
    public final PremiumActivity activity;

    /**
     * The activity is kept only to reach its assets for the font; the separate context goes to
     * ArrayAdapter for inflating rows.
     */
    public PresetSpinnerAdapter(PremiumActivity activity, Context context, int resource, List<String> presets) {
        super(context, resource, presets);
        this.activity = activity;
    }

    // Affects default (closed) state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the row resource being a bare TextView, which ArrayAdapter requires
        // when no text field id is given.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextSize(24f);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTypeface(Typeface.createFromAsset(activity.getAssets(), "metropolis_bold.ttf"));
        return view;
    }

    // Affects opened state of the spinner
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextSize(20f);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTypeface(Typeface.createFromAsset(activity.getAssets(), "metropolis_bold.ttf"));
        return view;
    }
}
