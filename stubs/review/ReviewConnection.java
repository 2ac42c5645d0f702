/* Stand-in for Play In-App Review's connection to the Play Store service (there is none here). */
package review;

import support.ReviewRequestTask;
import tasks.PlayTaskSource;

public interface ReviewConnection {
    void post(ReviewRequestTask task, PlayTaskSource source);
}
