/*
 * Checks that the collection can change while iterators are open: removal through an iterator,
 * removal of an element other iterators have passed, equal elements, remove before next, and
 * clear.
 */
package obritix.javautils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class ModifiableWhileIteratingCollectionTest {
  private ModifiableWhileIteratingCollection<String> collection = new ModifiableWhileIteratingCollection<String>();

  @Test
  public void iteratorRemoveEmptiesTheCollection() {
    collection.addAll(Arrays.asList("a", "b", "c"));
    int seen = 0;
    for (Iterator<String> i = collection.iterator(); i.hasNext(); seen++) {
      i.next();
      i.remove();
    }
    assertEquals(3, seen);
    assertTrue(collection.isEmpty());
  }

  @Test
  public void removingAPassedElementKeepsOtherIteratorsInPlace() {
    collection.addAll(Arrays.asList("a", "b", "c", "d"));
    Iterator<String> first = collection.iterator();
    Iterator<String> second = collection.iterator();
    first.next();
    second.next();
    second.next();
    // Both iterators have passed "a", and removing it must not shift them, so second still yields
    // c and first yields b.
    collection.remove("a");
    assertEquals("c", second.next());
    assertEquals("b", first.next());
  }

  @Test
  public void iteratorRemoveTakesItsOwnElementAmongEqualOnes() {
    collection.addAll(Arrays.asList("a", "b", "a"));
    Iterator<String> i = collection.iterator();
    i.next();
    i.next();
    i.next();
    // Removes the third element, the last "a", not the first equal one.
    i.remove();
    assertEquals("[a, b]", collection.toString());
  }

  @Test(expected = IllegalStateException.class)
  public void removeBeforeNextFails() {
    collection.add("a");
    // No element has been returned yet, so remove throws.
    collection.iterator().remove();
  }

  @Test
  public void clearPutsIteratorsBeforeTheStart() {
    collection.addAll(Arrays.asList("a", "b"));
    Iterator<String> i = collection.iterator();
    i.next();
    // After clear the iterator sits before the start, so an element added later is still reached
    // by it.
    collection.clear();
    assertFalse(i.hasNext());
    collection.add("x");
    assertEquals("x", i.next());
  }
}
