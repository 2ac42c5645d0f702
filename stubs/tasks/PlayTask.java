/* Stand-in for Play Core's Task: completes once with a result or an exception and then tells its listeners. */
package tasks;

import java.util.ArrayList;
import java.util.List;

public class PlayTask<T> {
    final List<PlayTaskListener> listeners = new ArrayList<>();
    boolean complete;
    Object result;
    Exception exception;

    public void setResult(Object result) {
        this.result = result;
        finish();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    void finish() {
        complete = true;
        for (PlayTaskListener listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }

    public PlayTask<T> addListener(PlayTaskListener listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Gives null before completion or after failure, where Play Core's task throws.
     */
    public Object getResult() {
        return result;
    }
}
