/* Stand-in for Play In-App Review's ReviewException: an error code and a reason. */
package support;

public class ReviewError extends Exception {
    public ReviewError(int errorCode, int reason) {
        super("Review error " + errorCode + " (" + reason + ")");
    }
}
