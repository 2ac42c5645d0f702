/* Stand-in for the Play Billing library's iterator over an immutable list. */
package billingutil;

import java.util.List;
import java.util.ListIterator;

public class ReadOnlyListIterator<E> implements ListIterator<E> {
    final List<E> list;
    int index;

    public ReadOnlyListIterator(List<E> list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override public boolean hasNext() { return index < list.size(); }
    /**
     * Past the end this throws the list's index exception, not NoSuchElementException as
     * ListIterator requires.
     */
    @Override public E next() { return list.get(index++); }
    @Override public boolean hasPrevious() { return index > 0; }
    @Override public E previous() { return list.get(--index); }
    @Override public int nextIndex() { return index; }
    @Override public int previousIndex() { return index - 1; }
    @Override public void remove() { throw new UnsupportedOperationException(); }
    @Override public void set(E e) { throw new UnsupportedOperationException(); }
    @Override public void add(E e) { throw new UnsupportedOperationException(); }
}
