/*
 * Adapts a list of FeatureItem objects for a list view: count and items come straight from the
 * list, each id is the row position, and rows are inflated from item_feature only when no recycled
 * row is given.
 */
package app.ui.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.earcare.apps.hearingaid.R;

import java.util.List;

/**
 * One row per premium feature: its title over its subtitle.
 */
public final class FeatureListAdapter extends BaseAdapter {

    public final Context context;
    public final List<FeatureItem> items;

    public FeatureListAdapter(Context context, List<FeatureItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout; both texts are overwritten, so no old feature
        // shows through.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false);
        ((TextView) view.findViewById(R.id.titleView)).setText(items.get(position).title);
        ((TextView) view.findViewById(R.id.subtitleView)).setText(items.get(position).subtitle);
        return view;
    }
}
