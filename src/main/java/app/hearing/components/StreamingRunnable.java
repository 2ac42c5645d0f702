package app.hearing.components;

import com.sytador.soundamplifier.PremiumActivity;

public class StreamingRunnable implements Runnable {
    public final PremiumActivity activity;

    public StreamingRunnable(PremiumActivity activity) {
        this.activity = activity;
    }

    // Copies the microphone to the track while streaming; a newer stream thread takes over from this one.
    @Override
    public void run() {
        try {
            while (activity.isStreaming && activity.streamThread == Thread.currentThread()) {
                int read = activity.audioRecord.read(activity.audioBuffer, 0, activity.audioBuffer.length);
                if (read > 0) {
                    activity.audioTrack.write(activity.audioBuffer, 0, read);
                }
            }
        } catch (IllegalStateException e) {
            // the record or track was stopped while this thread was reading or writing
        }
    }
}
