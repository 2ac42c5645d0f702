/*
 * Shows preset items as rows with a name and an icon. The selected item gets a highlighted
 * background, a white done mark and white text. Other rows hide their icon and use theme colors. A
 * tap on a row's name or icon reports the row's position to the Listener. The adapter changes no
 * selection itself, so the caller must update the items' selected flags and rebind for the
 * highlight to move.
 */
package hearingaid.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;

import java.util.List;

import app.ui.helpers.PresetItem;

public final class PresetAdapter extends RecyclerView.Adapter {

    public interface Listener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onPresetSelected(int position);
    }

    public final Context context;
    /**
     * Read on every count and bind, so changes to this list show once the adapter is notified.
     */
    public final List<PresetItem> items;
    public final Listener listener;

    public PresetAdapter(Context context, List<PresetItem> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.nameView.setText(items.get(position).name);
        // Every branch sets background, icon, visibility and tint, so a recycled row never keeps
        // the look of the row it showed before.
        if (items.get(position).selected) {
            holder.presetLayout.setBackgroundResource(R.drawable.bg_microphone_selected);
            holder.iconView.setImageResource(R.mipmap.ic_done);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
        } else {
            // Unselected rows still get their own icon but keep it hidden, so only the selected
            // row shows an icon.
            holder.iconView.setVisibility(View.GONE);
            holder.presetLayout.setBackgroundResource(R.drawable.bg_microphone);
            holder.iconView.setImageResource(items.get(position).iconRes);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.themeColor));
        }
        // White text sits on the selected background; other rows use the regular text color.
        holder.nameView.setTextColor(ContextCompat.getColor(context, items.get(position).selected ? android.R.color.white : R.color.textColor));
        // Each bind installs new listeners that capture this position. A row therefore reports the
        // position it was last bound at.
        holder.nameView.setOnClickListener(v -> listener.onPresetSelected(position));
        holder.iconView.setOnClickListener(v -> listener.onPresetSelected(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Attaching to the parent is left to the RecyclerView, so the row takes the parent's
        // layout parameters without being added twice.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preset, viewGroup, false));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final RelativeLayout presetLayout;

        public ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iconView);
            nameView = view.findViewById(R.id.nameView);
            presetLayout = view.findViewById(R.id.presetLayout);
            // The font is loaded from assets once for each new holder, not on each bind.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "nunito_bold.ttf"));
        }
    }
}
