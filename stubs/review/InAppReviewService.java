/*
 * Stand-in for Play In-App Review's service binding. There is no Play Store here,
 * so it has no connection and every review request fails.
 */
package review;

import android.content.Context;

import logging.PlayLogger;

public class InAppReviewService {
    public static final PlayLogger LOGGER = new PlayLogger("ReviewService");

    public final String packageName;
    public final ReviewConnection connection = null;

    public InAppReviewService(Context context) {
        packageName = context.getPackageName();
    }
}
