/* Stand-in for Play Core's TaskCompletionSource. */
package tasks;

public class PlayTaskSource {
    public final PlayTask task = new PlayTask<>();
}
