/* Stand-in for the Play Billing library's empty immutable list. */
package billingutil;

public final class EmptyReadOnlyList<E> extends ReadOnlyList<E> {
    public static final EmptyReadOnlyList INSTANCE = new EmptyReadOnlyList<>();

    EmptyReadOnlyList() {
        super(new Object[0]);
    }
}
