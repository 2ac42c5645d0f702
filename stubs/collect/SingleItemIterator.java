/* Stand-in for the Play Billing library's iterator over one element. */
package collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SingleItemIterator<T> implements Iterator<T> {
    public boolean done;
    final T item;

    public SingleItemIterator(T item) {
        this.item = item;
    }

    @Override
    public boolean hasNext() {
        return !done;
    }

    @Override
    public T next() {
        if (done) {
            throw new NoSuchElementException();
        }
        done = true;
        return item;
    }
}
