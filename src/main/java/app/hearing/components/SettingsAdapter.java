/*
 * Shows each SettingItem in the list by its name, using the same one-text row layout as the
 * recordings.
 */
package app.hearing.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.earcare.apps.hearingaid.R;

import java.util.ArrayList;

/**
 * The saved settings by name.
 */
public class SettingsAdapter extends ArrayAdapter<SettingItem> {

    public SettingsAdapter(Context context, ArrayList<SettingItem> settings) {
        // Resource 0 is never inflated, since getView builds the rows itself.
        super(context, 0, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amplifier_name, parent, false);
        ((TextView) view.findViewById(R.id.text_amplifier_name)).setText(getItem(position).name);
        return view;
    }
}
