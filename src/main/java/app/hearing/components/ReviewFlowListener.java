package app.hearing.components;

import com.google.android.play.core.review.ReviewInfo;
import com.sytador.soundamplifier.PremiumActivity;

import tasks.PlayTask;
import tasks.PlayTaskListener;

public class ReviewFlowListener implements PlayTaskListener<ReviewInfo> {
    public final PremiumActivity activity;

    public ReviewFlowListener(PremiumActivity activity) {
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
