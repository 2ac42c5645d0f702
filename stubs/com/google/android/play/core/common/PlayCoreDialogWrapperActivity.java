/* Stand-in for Play Core's review dialog screen; never reached here (no Play Store). */
package com.google.android.play.core.common;

import android.app.Activity;

public class PlayCoreDialogWrapperActivity extends Activity {
}
