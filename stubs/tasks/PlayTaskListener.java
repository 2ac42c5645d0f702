/* Stand-in for Play Core's OnCompleteListener. */
package tasks;

public interface PlayTaskListener<T> {
    void onComplete(PlayTask task);
}
