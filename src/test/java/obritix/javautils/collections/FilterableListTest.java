/*
 * Checks that FilterableList shows only the elements its filter accepts, and maps filtered indexes
 * onto positions in the backing list.
 */
package obritix.javautils.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obritix.javautils.IFilter;

import org.junit.Test;

public class FilterableListTest {

  @Test
  public void filteredIndexesReachTheBackingList() {
    List<Integer> data = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6));
    FilterableList<Integer> even = new FilterableList<Integer>(data);
    even.setFilter(new IFilter<Integer>() {
      public boolean accept(Integer obj) {
        return obj % 2 == 0;
      }
    });

    assertEquals(Arrays.asList(2, 4, 6), even);
    assertEquals(Integer.valueOf(4), even.get(1));
    assertEquals(Integer.valueOf(2), even.set(0, 20));
    // Inserts before the filtered 4, at backing index 3; add(4, 10) at the filtered end then
    // appends to the backing list.
    even.add(1, 8);
    even.add(4, 10);
    assertEquals(Arrays.asList(1, 20, 3, 8, 4, 5, 6, 10), data);
    assertEquals(Integer.valueOf(4), even.remove(2));
    assertEquals(Arrays.asList(20, 8, 6, 10), even);

    // A null filter shows every element.
    even.setFilter(null);
    assertEquals(data, even);
  }
}
