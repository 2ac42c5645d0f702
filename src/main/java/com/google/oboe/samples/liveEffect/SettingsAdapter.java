/*
 * Lists saved settings by name in a RecyclerView and tints each row's icon with the theme colour.
 * Tapping a name opens that row's popup menu through PresetMenuClickListener, which needs listener
 * to be an AudioFrameworkActivity. The constructor takes only that activity type for both context
 * and listener.
 */
package com.google.oboe.samples.liveEffect;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;

import java.util.List;

import app.ui.helpers.SavedSetting;

public final class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Has no methods; the constructor fills the field with the activity, and
     * PresetMenuClickListener casts it back to reach the menu actions.
     */
    public interface Listener {
    }

    public final Context context;
    public final List<SavedSetting> items;
    public final Listener listener;

    public SettingsAdapter(AudioFrameworkActivity context, List<SavedSetting> items, AudioFrameworkActivity listener) {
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
        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.themeColor));
        // Only the name opens the menu; no click listener is set on the icon here.
        holder.nameView.setOnClickListener(new PresetMenuClickListener(this, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_settings, viewGroup, false));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView nameView;

        public ViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.iconView);

            nameView = view.findViewById(R.id.nameView);

            // Loaded from assets once for each created holder.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "nunito_bold.ttf"));

        }
    }
}
