/*
 * Shows the feature strings through ArrayAdapter's row layout and text view, and gives each bound
 * row the inter_semibold.ttf asset font.
 */
package audio.amplifier.app;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.FreemiumActivity;

import java.util.ArrayList;

/**
 * The full version's features, one checked row each, on the purchase panel.
 */
public class FeatureListAdapter extends ArrayAdapter<String> {
    public final FreemiumActivity activity;

    public FeatureListAdapter(FreemiumActivity activity, ArrayList<String> features) {
        super(activity, R.layout.row_amplifier_feature, R.id.text_feature, features);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills text_feature with the string at
        // this position; the typeface is then loaded from assets again for every row bound.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.text_feature)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "inter_semibold.ttf"));
        return view;
    }
}
