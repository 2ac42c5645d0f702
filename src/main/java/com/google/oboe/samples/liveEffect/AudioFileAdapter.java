/*
 * Lists recorded audio files in a RecyclerView, showing each file's name, duration and
 * last-modified stamp. Share, delete and checkbox events from a row go to a Listener, along with
 * the row's position. Playback state lives in public fields that AudioFilePlayClickListener reads
 * and rewrites: one MediaPlayer, the Handler and Runnable that drive progress, and the holder that
 * is currently playing. selectionMode switches rows between action buttons and a checkbox, but a
 * row only changes once it is rebound.
 */
package com.google.oboe.samples.liveEffect;

import utils.AudioFileUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.ui.helpers.AudioFileItem;

public final class AudioFileAdapter extends RecyclerView.Adapter {

    /**
     * Every callback receives the position captured when the row was bound, and that position
     * indexes items.
     */
    public interface Listener {
        void onDeleteClick(int position);
        void onShareClick(int position);

        void onSelectionChanged(int position, boolean isChecked);
    }

    public final Context context;

    public final List<AudioFileItem> items;

    public final Listener listener;

    /**
     * One player serves the whole list and is null when nothing is loaded; the play listener
     * creates, releases and nulls it.
     */
    public MediaPlayer mediaPlayer = null;

    /**
     * Read only in onBindViewHolder, so a change shows only on rows as they are rebound.
     */
    public boolean selectionMode = false;

    /**
     * Progress loop that reposts itself every 100 ms; it is removed from handler when playback
     * stops or completes.
     */
    public Runnable progressUpdater = null;

    public Handler handler  = null;

    /**
     * Row whose play icon and player panel are reset when a later play-button click stops
     * playback.
     */
    public ViewHolder playingHolder = null;


    public AudioFileAdapter(Context context, List<AudioFileItem> items, Listener listener) {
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
        holder.titleView.setText(items.get(i).fileName);

        String duration = AudioFileUtils.getDuration(context, items.get(i).fileName);

        holder.durationView.setText(duration);

        // The file is found as <recording directory>/<fileName>; lastModified() returns 0 when the
        // file does not exist.
        File recordingDirectory = AudioFileUtils.getRecordingDirectory(context);

        String path = recordingDirectory.getAbsolutePath() + "/" + items.get(i).fileName;

        File selectedFile = new File(path);

        Date date = new Date(selectedFile.lastModified());

        // Date.toString() begins "EEE MMM dd ...", so characters 4 to 7 are the month abbreviation
        // plus its trailing space, which is why nothing is added before the day.
        String month = date.toString().substring(4, 8);
        String day = new SimpleDateFormat("d").format(date);

        String year = new SimpleDateFormat("yyyy").format(date);
        String hour = new SimpleDateFormat("HH").format(date);
        String minAM = new SimpleDateFormat("mm a").format(date);

        String result;

        // Converts to a 12-hour value for the AM/PM form: "15" becomes "3" and gives "3:07 PM",
        // while "09" stays "09" and gives "09:07 AM".
        if (Integer.parseInt(hour) > 12) {

            hour = String.valueOf(Integer.parseInt(hour) - 12);
        }
        String hhmm = hour + ":" + minAM;

        boolean is24HourFormat =  DateFormat.is24HourFormat(context);

        // On a 24-hour device the AM/PM text is dropped in favour of "HH:mm", so 15:07 stays
        // "15:07".
        hhmm = is24HourFormat ? new SimpleDateFormat("HH:mm").format(date) : hhmm;

        hhmm = " \u2022 " + hhmm;

        hhmm = hhmm.toUpperCase();
        // The resulting shape is "<Mon> <d>, <yyyy> • <h>:<mm> <AM/PM>", or "<HH>:<mm>" on a 24-hour clock.
        result = month + "" + day + ", " + year + hhmm;
        holder.dateView.setText(result);

        // The new listener is attached before setChecked. On a recycled row, any change event that
        // setChecked fires then reports this row's position, not the position the view was last
        // bound to.
        holder.checkBox.setOnCheckedChangeListener(new AudioFileCheckListener(this, i));
        holder.checkBox.setChecked(items.get(i).selected);

        // Selection mode hides the three buttons and the player panel and shows only the checkbox.
        // Normal mode restores the buttons and hides the checkbox, but leaves playerLayout as the
        // play listener last set it.
        if (selectionMode) {
            holder.shareButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.playerLayout.setVisibility(View.GONE);
        } else {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind, so each one captures this bind's position, and the
        // play listener also captures this holder.
        holder.playButton.setOnClickListener(new AudioFilePlayClickListener(this, holder, i));
        holder.shareButton.setOnClickListener(new ShareClickListener(this, i));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_audio_file, viewGroup, false));
    }

    /**
     * Non-static inner class tied to one adapter; it looks up the row's views once so binding does
     * no findViewById calls.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageButton playButton;

        public final TextView titleView;

        public final TextView durationView;

        public final TextView currentDurationView;

        public final TextView totalDurationView;

        public final TextView dateView;

        public final ImageButton shareButton;

        public final ImageButton deleteButton;

        public final AppCompatCheckBox checkBox;

        public final SeekBar seekBar;

        public final RelativeLayout playerLayout;

        public ViewHolder(View view) {
            super(view);
            playButton = view.findViewById(R.id.playButton);
            titleView = view.findViewById(R.id.titleView);
            durationView = view.findViewById(R.id.durationView);
            currentDurationView = view.findViewById(R.id.textview_current_duration);
            totalDurationView = view.findViewById(R.id.textview_total_duration);
            dateView = view.findViewById(R.id.dateView);
            shareButton = view.findViewById(R.id.shareButton);
            deleteButton = view.findViewById(R.id.deleteButton);
            checkBox = view.findViewById(R.id.checkBox);
            seekBar = view.findViewById(R.id.seekBar);
            playerLayout = view.findViewById(R.id.layout_player);
        }
    }
}
