package app.ui.helpers;

import android.media.audiofx.Visualizer;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Hands each captured waveform to the visualizer view and redraws it. FFT capture is off.
 */
public final class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {

    public final AudioFrameworkActivity activity;

    public WaveformCaptureListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        activity.visualizerView.waveform = waveform;
        activity.visualizerView.invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
