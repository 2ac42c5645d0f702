/*
 * Creates the folder, with any missing parents, off the UI thread; mkdirs just returns false if it
 * already exists.
 */
package app.hearing.components;

import com.sytador.soundamplifier.PremiumActivity;

/**
 * Makes sure the recordings folder exists.
 */
public class StartupThread extends Thread {
    public final PremiumActivity activity;

    public StartupThread(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getRecordingsDirectory().mkdirs();
    }
}
