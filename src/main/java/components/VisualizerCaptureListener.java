/*
 * Passes each captured waveform to the activity's visualizer view and asks the view to redraw. FFT
 * captures are ignored.
 */
package components;

import android.media.audiofx.Visualizer;

import hearingaid.app.MainActivity;

public final class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final MainActivity activity;

    public VisualizerCaptureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // The captured array is stored on the view as it is.
        activity.visualizerView.waveform = waveform;
        // invalidate schedules a redraw of the stored waveform.
        activity.visualizerView.invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
