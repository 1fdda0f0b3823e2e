package obritix.javautils.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
 * Coleção que pode ser modificada enquanto é iterada; os índices dos iteradores
 * abertos são ajustados nas remoções.
 */
public final class ModifiableWhileIteratingCollection<E> extends AbstractCollection<E> {
  /**
   * Removals must go through remove(Object) or the iterator's remove() so that open iterators get
   * shifted.
   */
  private List<E> list = new ArrayList<E>();
  /**
   * Used as a weak set whose values are always null. An iterator dropped by its user leaves the
   * map once it is collected.
   */
  private WeakHashMap<AdjustableIterator, Object> iterators =
    new WeakHashMap<AdjustableIterator, Object>();

  @Override
  public boolean add(E o) {
    return list.add(o);
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    return list.addAll(c);
  }

  //TODO deveríamos invalidar o índice dos iteradores ao limpar a coleção?
  @Override
  public void clear() {
    list.clear();
    // Puts every live iterator back before the start, so hasNext() then depends only on the new
    // contents.
    for (AdjustableIterator adjustableIterator : iterators.keySet()) {
      adjustableIterator.setCurrentIndex(-1);
    }
  }

  @Override
  public Iterator<E> iterator() {
    AdjustableIterator iterator = new AdjustableIterator();
    iterators.put(iterator,null);
    return iterator;
  }

  @Override
  public boolean remove(Object o) {
    // Only the first equal element is removed. Its index is needed before removal to shift the
    // iterators.
    int oIndex = list.indexOf(o);
    if (oIndex == -1) {
      return false;
    }

    list.remove(o);
    for (AdjustableIterator adjustableIterator : iterators.keySet()) {
      int currentIndex = adjustableIterator.getCurrentIndex();
      // An iterator at or past the removed slot steps back one, so next() reads the element that
      // slid down. For example, an iterator at 2 moves to 1 after index 1 is removed, and next()
      // returns the old element 3.
      if (oIndex <= currentIndex) {
        --currentIndex;
        adjustableIterator.setCurrentIndex(currentIndex);
      }
    }

    return true;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int size() {
    return list.size();
  }

  private final class AdjustableIterator implements Iterator<E> {
    /**
     * -1 means before the first element. Otherwise it holds the index last returned by next().
     */
    private int currentIndex = -1;

    AdjustableIterator() {

    }

    @Override
    public boolean hasNext() {
      if (currentIndex + 1 < size()) {
        return true;
      }
      return false;
    }

    @Override
    public E next() {
      if (hasNext()) {
        ++currentIndex;
        return list.get(currentIndex);
      }
      else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public void remove() {
      if (currentIndex == -1) {
        throw new IllegalStateException();
      }
      // Removes by position, since remove(Object) would take the first equal element instead, and
      // shifts the open iterators the same way.
      int removedIndex = currentIndex;
      list.remove(removedIndex);
      for (AdjustableIterator adjustableIterator : iterators.keySet()) {
        if (removedIndex <= adjustableIterator.getCurrentIndex()) {
          adjustableIterator.setCurrentIndex(adjustableIterator.getCurrentIndex() - 1);
        }
      }
    }

    int getCurrentIndex() {
      return currentIndex;
    }

    void setCurrentIndex(int newIndex) {
      currentIndex = newIndex;
    }
  }
}
