/*
 * Stand-in for Play In-App Review's ReviewManager (the sound amplifier's older review library). There is no Play
 * Store here, so every review request fails.
 */
package b.b.a.c.a.e;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import review.InAppReviewService;
import support.ReviewError;
import tasks.PlayTask;

public class f {
    final j service;

    public f(j service) {
        this.service = service;
    }

    public PlayTask b() {
        InAppReviewService.LOGGER.info("requestInAppReview (%s)", service.packageName);
        InAppReviewService.LOGGER.error("Play Store app is either not installed or not the official version");
        PlayTask task = new PlayTask<>();
        task.setException(new ReviewError(-1, 1));
        return task;
    }

    public PlayTask a(Activity activity, ReviewInfo info) {
        PlayTask task = new PlayTask<>();
        task.setResult(null);
        return task;
    }
}
