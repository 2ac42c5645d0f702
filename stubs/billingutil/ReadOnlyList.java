/* Stand-in for the Play Billing library's immutable list. */
package billingutil;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;

public class ReadOnlyList<E> extends AbstractList<E> {
    public static final ReadOnlyListIterator EMPTY_ITERATOR = new ReadOnlyListIterator<>(Collections.emptyList(), 0);

    final Object[] items;

    ReadOnlyList(Object[] items) {
        this.items = items;
    }

    public static <E> ReadOnlyList<E> copyOf(Collection<? extends E> collection) {
        return new ReadOnlyList<>(collection.toArray());
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public ReadOnlyListIterator<E> listIterator(int index) {
        // Unlike List's contract, an out-of-range index isn't rejected here, only at next() or
        // previous().
        return new ReadOnlyListIterator<>(this, index);
    }
}
