/* Stand-in for Play In-App Review's ReviewManager. */
package review;

import android.os.Handler;
import android.os.Looper;

public class InAppReviewClient {
    public final InAppReviewService service;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public InAppReviewClient(InAppReviewService service) {
        this.service = service;
    }
}
