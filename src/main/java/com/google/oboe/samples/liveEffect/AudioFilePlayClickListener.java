/*
 * Toggles playback of one recording through the single MediaPlayer kept on AudioFileAdapter. A
 * click while that player is playing stops and releases it and resets the row saved in
 * playingHolder. Any other click loads this row's file, shows the row's player panel and seek bar,
 * and starts playback. It also starts a Handler loop that moves the seek bar and the elapsed-time
 * text every 100 ms. Stop, completion and seeking all act through the adapter's shared fields.
 */
package com.google.oboe.samples.liveEffect;

import utils.AudioFileUtils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.earcare.apps.hearingaid.R;

import java.io.File;
import java.io.IOException;

/**
 * One instance per bound row, holding the adapter, that row's holder and its position at bind
 * time.
 */
public final class AudioFilePlayClickListener implements View.OnClickListener {
    public final AudioFileAdapter adapter;

    public final AudioFileAdapter.ViewHolder holder;

    public final int position;

    public AudioFilePlayClickListener(
            AudioFileAdapter adapter,
            AudioFileAdapter.ViewHolder holder,
            int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // A click while anything is playing only stops the current recording, even one from
        // another row; this click does not start a new one.
        if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
            adapter.mediaPlayer.stop();
            // The saved holder is reset rather than this one, because the playing row may differ
            // from the clicked row.
            adapter.playingHolder.playButton.setImageResource(R.mipmap.ic_play);
            adapter.playingHolder.playerLayout.setVisibility(View.GONE);

            if (adapter.handler != null && adapter.progressUpdater != null) {
                adapter.handler.removeCallbacks(adapter.progressUpdater);
            }

            // release() frees the native player, and nulling the field sends the next click down
            // the load path.
            adapter.mediaPlayer.release();
            adapter.mediaPlayer = null;

        } else {

            File recordingDirectory = AudioFileUtils.getRecordingDirectory(adapter.context);

            String path = recordingDirectory.getAbsolutePath() + "/" + adapter.items.get(position).fileName;

            // The full file path is shown as a long toast before loading.
            Toast.makeText(adapter.context, path, Toast.LENGTH_LONG).show();

            // Initialize MediaPlayer
            adapter.mediaPlayer = new MediaPlayer();
            try {
                // Set data source and prepare MediaPlayer
                adapter.mediaPlayer.setDataSource(path);
                // prepare() is synchronous and returns only once the file is ready. On IOException
                // the player is released and dropped, and the whole block below is skipped.
                adapter.mediaPlayer.prepare();
            } catch (IOException e) {
                adapter.mediaPlayer.release();
                adapter.mediaPlayer = null;
            }

            // Null here means prepare failed, and in that case the row is left untouched.
            if (adapter.mediaPlayer != null) {
                holder.playerLayout.setVisibility(View.VISIBLE);
                adapter.playingHolder = holder;

                // When playback reaches its end, this listener's row returns to the play icon, the
                // player is released and the progress loop is removed.
                adapter.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        holder.playButton.setImageResource(R.mipmap.ic_play);

                        // Clean up MediaPlayer
                        if (adapter.mediaPlayer != null) {
                            adapter.mediaPlayer.release();
                            adapter.mediaPlayer = null;
                        }

                        holder.playerLayout.setVisibility(View.GONE);

                        if (adapter.handler != null && adapter.progressUpdater != null) {
                            adapter.handler.removeCallbacks(adapter.progressUpdater);
                        }
                    }
                });

                holder.currentDurationView.setText("00:00");

                String duration = AudioFileUtils.getDuration(adapter.context, adapter.items.get(position).fileName);

                holder.totalDurationView.setText(duration);

                // getDuration() is in milliseconds, so the seek bar works in milliseconds and its
                // progress can go straight to seekTo.
                int totalDuration = adapter.mediaPlayer.getDuration();

                holder.seekBar.setMax(totalDuration);
                holder.seekBar.setProgress(0);

                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // The player seeks only when the user lets go of the thumb, not on each
                    // progress change.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (adapter.mediaPlayer != null) {
                            adapter.mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    }
                });

                adapter.handler = new Handler();

                adapter.mediaPlayer.start();

                adapter.progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
                            int currentPosition = adapter.mediaPlayer.getCurrentPosition();
                            holder.seekBar.setProgress(currentPosition);

                            // Splits milliseconds into fields: 3725000 gives hour 1, minute 2,
                            // second 5 and the text "01:02:05", while 125000 gives "02:05" because
                            // a zero hour is left out.
                            int hour = currentPosition / 3600000;
                            int minute = currentPosition % 3600000 / 60000;
                            int second = currentPosition % 3600000 % 60000 / 1000;

                            String currentDuration = hour > 0
                                    ? (hour < 10 ? "0" + hour : hour + "") + ":" +
                                    (minute < 10 ? "0" + minute : minute + "") + ":" +
                                    (second < 10 ? "0" + second : second + "")
                                    :
                                    (minute < 10 ? "0" + minute : minute + "") + ":" +
                                            (second < 10 ? "0" + second : second + "");

                            holder.currentDurationView.setText(currentDuration);
                        }

                        // Reposts whether or not the player is playing, so the loop keeps running
                        // until removeCallbacks is called on stop or completion.
                        adapter.handler.postDelayed(this, 100);
                    }
                };
                // The thread is created but never started.
                new Thread(new IdleRunnable());

                adapter.handler = new Handler();
                adapter.mediaPlayer.start();
                // A delay of 0 runs the first update on the next pass of this thread's looper.
                adapter.handler.postDelayed(adapter.progressUpdater, 0);

                // The pause icon marks this row as playing; the next click on any row's button
                // takes the stop branch.
                holder.playButton.setImageResource(R.mipmap.ic_pause);
            }
        }
    }

    /**
     * Task whose run() does nothing.
     */
    private static final class IdleRunnable implements Runnable {

        @Override
        public void run() {

        }
    }
}
