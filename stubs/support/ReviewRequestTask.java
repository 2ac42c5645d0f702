/* Stand-in for Play In-App Review's request to the Play Store service; it never runs here (no connection). */
package support;

import review.InAppReviewService;
import tasks.PlayTaskSource;

public class ReviewRequestTask {
    public ReviewRequestTask(InAppReviewService service, PlayTaskSource source, PlayTaskSource result, int kind) {
    }
}
