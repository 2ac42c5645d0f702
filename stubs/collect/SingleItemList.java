/* Stand-in for the Play Billing library's one-element immutable list. */
package collect;

import java.util.AbstractList;

public final class SingleItemList<T> extends AbstractList<T> {
    final T item;

    public SingleItemList(T item) {
        this.item = item;
    }

    @Override
    public T get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        return item;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public SingleItemIterator<T> iterator() {
        return new SingleItemIterator<>(item);
    }
}
