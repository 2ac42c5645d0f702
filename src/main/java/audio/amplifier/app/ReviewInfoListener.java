package audio.amplifier.app;

import com.google.android.play.core.review.ReviewInfo;
import com.sytador.soundamplifier.FreemiumActivity;

import tasks.PlayTask;
import tasks.PlayTaskListener;

public class ReviewInfoListener implements PlayTaskListener<ReviewInfo> {
    public final FreemiumActivity activity;

    public ReviewInfoListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    // Once the review is available, its flow is shown; a failed request (no Play Store) is left alone.
    @Override
    public void onComplete(PlayTask task) {
        if (task.isSuccessful()) {
            activity.reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
        }
    }
}
