/*
 * A PlayTask completion callback that does nothing when the task completes.
 */
package hearingaid.app;

import tasks.PlayTask;
import tasks.PlayTaskListener;

public final class ReviewFlowListener implements PlayTaskListener<Void> {

    @Override
    public void onComplete(PlayTask task) {
    }
}
