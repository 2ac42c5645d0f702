/* Stand-in for the Play Billing library's immutable-list builder; only its initial-size marker is read. */
package collect;

public final class CompactList {
    public static final int INIT_MARKER = 4;
}
