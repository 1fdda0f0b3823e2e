/*
 * Runs one check on LazyList and SoftLazyList: create builds the list only on first use, and after
 * destroy the next use builds a new empty list, so creations reaches 2.
 */
package obritix.javautils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class LazyListTest {
  /**
   * JUnit builds a new test instance per test, so each test starts at 0.
   */
  private int creations = 0;

  private List<String> create() {
    creations++;
    return new ArrayList<String>();
  }

  private void assertCreatedOnFirstUseAndAfterDestroy(List<String> list, BooleanSupplier created,
    Runnable destroy) {
    assertFalse(created.getAsBoolean());
    assertEquals(0, creations);

    list.add("a");
    // Reading back does not build the list again; the count stays 1.
    assertEquals("a", list.get(0));
    assertTrue(created.getAsBoolean());
    assertEquals(1, creations);

    destroy.run();
    // created is checked before isEmpty, since isEmpty itself rebuilds the list.
    assertFalse(created.getAsBoolean());
    assertTrue(list.isEmpty());
    assertEquals(2, creations);
  }

  @Test
  public void lazyList() {
    LazyList<String> list = new LazyList<String>() {
      @Override
      protected List<String> create() {
        return LazyListTest.this.create();
      }
    };
    assertCreatedOnFirstUseAndAfterDestroy(list, list::created, list::destroy);
  }

  @Test
  public void softLazyList() {
    SoftLazyList<String> list = new SoftLazyList<String>() {
      @Override
      protected List<String> create() {
        return LazyListTest.this.create();
      }
    };
    assertCreatedOnFirstUseAndAfterDestroy(list, list::created, list::destroy);
  }
}
