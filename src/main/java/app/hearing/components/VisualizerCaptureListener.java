/*
 * Feeds each waveform capture from the visualizer to the activity's visualizer view, which draws
 * from those bytes; FFT captures are dropped.
 */
package app.hearing.components;

import android.media.audiofx.Visualizer;

import com.sytador.soundamplifier.PremiumActivity;

public class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final PremiumActivity activity;

    public VisualizerCaptureListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        activity.visualizerView.updateVisualizer(bytes);
    }

    /**
     * Left empty, so FFT data is ignored even if the visualizer is set to deliver it.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }
}
