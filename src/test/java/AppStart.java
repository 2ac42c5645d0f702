/*
 * Runs one activity under Robolectric from a plain main method and prints its screen as text. main
 * puts the class name in a system property, runs the Screen test through JUnitCore, prints any
 * failure traces and exits with 0 or 1. Screen reads the property back and refuses activities the
 * manifest does not export. It drives the activity to visible and drains the main looper. It then
 * walks the view tree, prints a showing dialog if there is one, and reports where a finished
 * activity went.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.DeviceEffects;

/**
 * The start: Robolectric hosts the app. It launches one activity by class name (the launcher by default) through
 * create, start and resume, and prints what the screen shows. It asserts nothing. Like the host, it starts from
 * outside only what the manifest exports; any other screen is refused, since it opens from inside the app.
 */
public class AppStart {

    public static void main(String[] args) {
        // The name travels by system property because JUnitCore creates Screen itself and passes
        // it no arguments.
        System.setProperty("app.class", args.length > 0 ? args[0]
                : "com.google.oboe.samples.liveEffect.AudioFrameworkActivity");
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // A nonzero exit code lets a calling script tell a failed run from a clean one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's equalizer and visualizer, which Robolectric leaves without presets and capture sizes. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {DeviceEffects.EqualizerShadow.class, DeviceEffects.VisualizerShadow.class})
    public static class Screen {
        @Test
        @SuppressWarnings("unchecked")
        public void show() throws Exception {
            // A name no class has throws here; JUnit reports it as a failure, so main exits with
            // 1.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(System.getProperty("app.class"));
            Context app = RuntimeEnvironment.getApplication();
            // getActivityInfo throws if the class is not declared as an activity in the manifest,
            // which also ends as a failure.
            if (!app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).exported) {
                System.out.println(type.getName() + " is not exported: it is opened from inside the app"
                        + " (FreemiumActivity and PremiumActivity through PermissionActivity and the purchase,"
                        + " MainActivity from the service's notification, RecordingsActivity from MainActivity's folder button).");
                // Exits from inside the test, so main's failure printing never runs for this case.
                System.exit(1);
            }
            // visible() attaches the window, so the decor view holds the laid-out content to walk.
            Activity activity = Robolectric.buildActivity(type).create().start().resume().visible().get();
            // Runs everything that create, start and resume queued on the main looper before
            // anything is printed.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + type.getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView());
            // Only the most recent dialog is checked, and it is printed only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            // An activity that finished during startup prints the next activity it started, which
            // may be null.
            if (activity.isFinishing()) {
                System.out.println("== the screen finished; it started "
                        + Shadows.shadowOf(activity).getNextStartedActivity());
            }
        }

        private static void print(View view) {
            // Returning early skips the whole subtree of a GONE or INVISIBLE view.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String line = null;
            // CompoundButton extends TextView, so it is tested first to print its checked box
            // rather than plain text.
            if (view instanceof CompoundButton) {
                line = "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText();
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Clickable text such as a button gets a prefix. Empty text prints nothing,
                // although a text view's children are still walked.
                line = (view.isClickable() ? "(button) " : "") + ((TextView) view).getText();
            } else if (view instanceof ProgressBar) {
                // SeekBar extends ProgressBar and lands here. For example, a bar at 5 with max 20
                // prints (bar 5 of 20).
                line = "(bar " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax() + ")";
            } else if (view instanceof ImageView && view.isClickable()) {
                // Only ids above zero are named, since getResourceEntryName needs a real resource
                // id and View.NO_ID is -1.
                line = "(image button" + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "") + ")";
            }
            if (line != null) {
                System.out.println(line);
            }
            // Prints depth first: each parent's line comes before its children, in index order.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
