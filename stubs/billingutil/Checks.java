/* Stand-in for the Play Billing library's argument checks. */
package billingutil;

public final class Checks {
    public static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
