/*
 * Checks the two orderings of ComparableArrayList chosen by its constructor flag: true compares
 * lists by their first element, false by their last.
 */
package obritix.javautils.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ComparableArrayListTest {

  /**
   * Fills a new list of the given mode with the values in order.
   */
  private static ComparableArrayList<Integer> list(boolean firstCompare, Integer... values) {
    ComparableArrayList<Integer> list = new ComparableArrayList<Integer>(firstCompare);
    list.addAll(Arrays.asList(values));
    return list;
  }

  private static List<ComparableArrayList<Integer>> sorted(List<ComparableArrayList<Integer>> lists) {
    List<ComparableArrayList<Integer>> sorted = new ArrayList<ComparableArrayList<Integer>>(lists);
    Collections.sort(sorted);
    return sorted;
  }

  @Test
  public void sortsByFirstElement() {
    ComparableArrayList<Integer> a = list(true, 3, 1);
    ComparableArrayList<Integer> b = list(true, 2, 9, 9);
    ComparableArrayList<Integer> withNull = list(true, (Integer) null);
    ComparableArrayList<Integer> empty = list(true);
    // Expected order: the empty list first, then the list starting with null, then first elements
    // 2 and 3; compareTo(null) gives 1.
    assertEquals(Arrays.asList(empty, withNull, b, a), sorted(Arrays.asList(a, b, withNull, empty)));
    assertEquals(1, a.compareTo(null));
  }

  @Test
  public void sortsByLastElementOfEachList() {
    ComparableArrayList<Integer> a = list(false, 3, 1);
    ComparableArrayList<Integer> b = list(false, 1, 2, 9);
    ComparableArrayList<Integer> c = list(false, 5);
    // The last elements are 1, 9 and 5, so a, c, b is ascending even though b starts lowest.
    assertEquals(Arrays.asList(a, c, b), sorted(Arrays.asList(b, c, a)));
  }
}
