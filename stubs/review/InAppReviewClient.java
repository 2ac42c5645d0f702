/*
 * Stand-in for Play In-App Review's ReviewManager. There is no Play Store here, so every review request
 * fails.
 */
package review;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.review.ReviewInfo;

import support.ReviewError;
import tasks.PlayTask;

public class InAppReviewClient {
    public final InAppReviewService service;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public InAppReviewClient(InAppReviewService service) {
        this.service = service;
    }

    public PlayTask requestReviewFlow() {
        InAppReviewService.LOGGER.info("requestInAppReview (%s)", service.packageName);
        InAppReviewService.LOGGER.error("Play Store app is either not installed or not the official version");
        PlayTask task = new PlayTask<>();
        task.setException(new ReviewError(-1, 1));
        return task;
    }

    /**
     * Ignores its arguments and shows no dialog, unlike the library, which opens one from the
     * ReviewInfo.
     */
    public PlayTask launchReviewFlow(Activity activity, ReviewInfo info) {
        PlayTask task = new PlayTask<>();
        task.setResult(null);
        return task;
    }
}
