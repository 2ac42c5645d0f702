package audio.amplifier.app;

import com.sytador.soundamplifier.FreemiumActivity;

public class AudioStreamRunnable implements Runnable {
    public final FreemiumActivity activity;

    public AudioStreamRunnable(FreemiumActivity activity) {
        this.activity = activity;
    }

    // Copies the microphone to the track while streaming; a newer stream thread takes over from this one.
    @Override
    public void run() {
        try {
            while (activity.streaming && activity.streamThread == Thread.currentThread()) {
                int read = activity.audioRecord.read(activity.audioData, 0, activity.audioData.length);
                if (read > 0) {
                    activity.audioTrack.write(activity.audioData, 0, read);
                }
            }
        } catch (IllegalStateException e) {
            // the record or track was stopped while this thread was reading or writing
        }
    }
}
