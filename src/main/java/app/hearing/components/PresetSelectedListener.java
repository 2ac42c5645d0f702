/*
 * On each spinner choice, stores the position in the activity, applies that preset to the
 * equalizer and rebuilds the band row from scratch. Each band gets a weighted column holding a
 * BandSeekBar, driven by BandSeekBarListener, and a frequency label. Bar progress is the band
 * level minus the range minimum, the same offset the listener adds back.
 */
package app.hearing.components;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.PremiumActivity;

import audio.amplifier.app.BandSeekBar;

/**
 * Applies the chosen preset and rebuilds one vertical bar per band, each with its frequency below it.
 */
public class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    public final PremiumActivity activity;

    public PresetSelectedListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        activity.presetPosition = position;
        activity.equalizer.usePreset((short) position);

        LinearLayout layout = activity.findViewById(R.id.layout_equalizer);
        // Old columns are removed first; without this each selection would append another full set
        // of bars.
        layout.removeAllViews();

        ((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).setChecked(true);

        short minLevel = activity.equalizer.getBandLevelRange()[0];
        short maxLevel = activity.equalizer.getBandLevelRange()[1];

        for (short i = 0; i < activity.equalizer.getNumberOfBands(); i++) {
            LinearLayout seekbarLayout = new LinearLayout(activity);
            // Width 0 with weight 1 splits the row equally among the bands.
            seekbarLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            seekbarLayout.setGravity(Gravity.CENTER);
            seekbarLayout.setOrientation(LinearLayout.VERTICAL);
            seekbarLayout.setWeightSum(10.0f);

            BandSeekBar seekBar = new BandSeekBar(activity);
            // The band index doubles as the view id; saved settings read the bands back by it.
            seekBar.setId(i);
            seekBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.ronasoft_progress_volume));
            seekBar.setThumb(ContextCompat.getDrawable(activity, R.drawable.selector_volume));
            seekBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.deepAshColor));
            // Height 0 with weight 10, against the column's weight sum of 10, gives the bar the
            // height left over after the label.
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10.0f));
            // Max is the width of the range, e.g. -1500 to 1500 gives 3000.
            seekBar.setMax(maxLevel - minLevel);
            // With that range, a level of 0 shows as progress 1500, the middle of the bar.
            seekBar.setProgress(activity.equalizer.getBandLevel(i) - minLevel);
            seekBar.setOnSeekBarChangeListener(new BandSeekBarListener(activity, i));

            TextView frequencyText = new TextView(activity);
            frequencyText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frequencyText.setGravity(Gravity.CENTER);
            frequencyText.setPadding(0, 0, 0, 5);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz.
            int frequency = activity.equalizer.getCenterFreq(i) / 1000;
            String frequencyStr = frequency + "";
            // From 1000 Hz the label becomes kHz with one truncated decimal: 3600 Hz gives "3.6k"
            // and 14000 Hz gives "14.0k".
            if (frequency >= 1000) {
                frequencyStr = frequency / 1000 + "." + frequency % 1000 / 100 + "k";
            }
            // Only this one label loses its decimal; other whole values such as "1.0k" keep it.
            if (frequencyStr.equals("14.0k")) {
                frequencyStr = "14k";
            }
            frequencyText.setText(frequencyStr);
            frequencyText.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            frequencyText.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            frequencyText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "sf_pro_text_semibold.ttf"));
            frequencyText.setAllCaps(false);
            frequencyText.setTextSize(21.0f);

            seekbarLayout.addView(seekBar);
            seekbarLayout.addView(frequencyText);
            layout.addView(seekbarLayout);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
