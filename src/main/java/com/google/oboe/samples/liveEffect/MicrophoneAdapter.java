/*
 * Shows selectable microphone entries in a RecyclerView. The selected item is drawn with a white
 * check icon on a highlighted background; other items hide their own icon and use theme colours. A
 * tap on a row's name or icon reports its position through Listener. The adapter never changes
 * selection itself, so the caller must update items and rebind to move the highlight.
 */
package com.google.oboe.samples.liveEffect;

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

import app.ui.helpers.MicrophoneItem;

public final class MicrophoneAdapter extends RecyclerView.Adapter {

    public interface Listener {
        void onMicrophoneSelected(int position);
    }

    public final Context context;
    public final List<MicrophoneItem> items;
    public final Listener listener;

    public MicrophoneAdapter(Context context, List<MicrophoneItem> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.nameView.setText(items.get(i).name);

        // Both branches set background, icon image, tint, visibility and text colour, so a
        // recycled row keeps nothing from the item it showed before.
        if (items.get(i).selected) {

            holder.layoutView.setBackgroundResource(R.drawable.bg_microphone_selected);
            holder.iconView.setImageResource(R.mipmap.ic_done);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
            holder.nameView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            // The icon's image and tint are still set while the icon is hidden.
            holder.iconView.setVisibility(View.GONE);
            holder.layoutView.setBackgroundResource(R.drawable.bg_microphone);
            holder.iconView.setImageResource(items.get(i).iconRes);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.themeColor));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }

        // The lambdas capture i, which is the position at bind time.
        holder.nameView.setOnClickListener(v -> listener.onMicrophoneSelected(i));
        holder.iconView.setOnClickListener(v -> listener.onMicrophoneSelected(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_microphone, viewGroup, false));
    }

    /**
     * Non-static so that its constructor can reach the adapter's context to load the asset font.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView nameView;

        public final RelativeLayout layoutView;

        public ViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.iconView);

            nameView = view.findViewById(R.id.nameView);

            layoutView = view.findViewById(R.id.microphoneLayout);

            // The typeface is loaded from assets once for each created holder, not on each bind.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(),"inter_18pt_medium.ttf"));

        }
    }
}
