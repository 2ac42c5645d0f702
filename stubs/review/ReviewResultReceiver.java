/* Stand-in for Play In-App Review's result receiver: it completes the review flow's task. */
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.PlayTaskSource;

public class ReviewResultReceiver extends ResultReceiver {
    final PlayTaskSource source;

    public ReviewResultReceiver(Handler handler, PlayTaskSource source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.task.setResult(null);
    }
}
