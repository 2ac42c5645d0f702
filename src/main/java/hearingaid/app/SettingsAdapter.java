/*
 * Lists saved settings by name in rows inflated from item_settings. Each row's icon is tinted with
 * the theme color, and the name uses a bold font loaded from assets.
 */
package hearingaid.app;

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

    public interface Listener {
    }

    public final Context context;
    /**
     * Read on every count and bind, so the adapter shows the list's current contents after it is
     * notified.
     */
    public final List<SavedSetting> items;

    public SettingsAdapter(Context context, List<SavedSetting> items, Listener listener) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.nameView.setText(items.get(position).name);
        // The tint is set on every bind because recycled rows are reused.
        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.themeColor));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings, viewGroup, false));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;

        public ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iconView);
            nameView = view.findViewById(R.id.nameView);
            // Loaded once for each new holder, not on each bind.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "nunito_bold.ttf"));
        }
    }
}
