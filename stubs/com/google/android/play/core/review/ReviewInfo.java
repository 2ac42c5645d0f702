/* Stand-in for Play In-App Review's ReviewInfo; none is ever made here (no Play Store). */
package com.google.android.play.core.review;

import android.app.PendingIntent;

public abstract class ReviewInfo {
    public abstract PendingIntent a();

    public abstract boolean b();
}
