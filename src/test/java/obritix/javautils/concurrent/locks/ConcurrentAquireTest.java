/*
 * Twelve tasks on six threads each make 100 rounds of taking and releasing an exclusive lock on
 * one of three objects, four tasks per object. A listener counts holders per object and records a
 * failure if a grant finds more than one. Afterwards the test expects no failures and no remaining
 * locks.
 */
package obritix.javautils.concurrent.locks;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Várias tarefas disputam bloqueios exclusivos dos mesmos objetos ao mesmo tempo.
 */
public class ConcurrentAquireTest {
  private static LockManagerService service;
  /**
   * A Vector, since pool threads add to it concurrently.
   */
  private static final List<Throwable> failures = new Vector<Throwable>();

  @Test
  public void exclusiveLocksNeverOverlap() throws Exception {
    service = new LockManagerService(false, 1000);
    service.setLogger(Logger.getLogger(getClass().getName()));
    // A plain HashMap serves here because the service calls listeners only from its synchronized
    // methods, one call at a time.
    final Map<Object, Integer> holders = new HashMap<Object, Integer>();
    service.getLockListenerManager().addLockListener(new LockListener() {
      public void onObjectLocked(Object consumer, Object obj, LockPolicy lockPolicyApplied) {
        Integer count = holders.get(obj);
        holders.put(obj, count == null ? 1 : count + 1);
        if (holders.get(obj) > 1) {
          failures.add(new AssertionError("dois donos de " + obj));
        }
      }

      public void onLockReleased(Object consumer, Object obj, LockPolicy lockPolicyApplied) {
        holders.put(obj, holders.get(obj) - 1);
      }
    });

    SAO[] objects = { new SAO("a"), new SAO("b"), new SAO("c") };
    List<Task> tasks = new ArrayList<Task>();
    for (int i = 0; i < 12; i++) {
      // i % 3 sends t0, t3, t6 and t9 to a, and so on.
      tasks.add(new Task("t" + i, objects[i % objects.length]));
    }
    ExecutorService executor = Executors.newFixedThreadPool(6);
    // invokeAll returns only after every task finishes, so the checks below see the final state.
    executor.invokeAll(tasks);
    executor.shutdown();

    assertTrue(failures.toString(), failures.isEmpty());
    for (SAO obj : objects) {
      assertTrue(service.getLockOwners(obj).isEmpty());
    }
  }

  static class SAO implements SharedAccessObject {
    String id;

    public SAO(String id) {
      this.id = id;
    }

    public Object getUniqueCode() {
      // SAO keeps Object's equals, so each instance has its own lock record.
      return this;
    }

    @Override
    public String toString() {
      return id;
    }
  }

  static class Task implements Callable<Void> {
    private String id;
    private SharedAccessObject obj;

    private Task(String id, SharedAccessObject obj) {
      this.id = id;
      this.obj = obj;
    }

    @Override
    public Void call() {
      try {
        for (int i = 1; i <= 100; i++) {
          // The task itself is the owner key, so every task is a distinct owner; a refused round
          // returns null and simply moves on.
          LockId id = service.acquireLock(LockPolicy.EXCLUSIVE, this, obj);

          if (id != null) {
            service.releaseLock(id);
          }
        }
      }
      catch (Throwable t) {
        // Any Throwable ends the remaining rounds and is recorded in failures.
        failures.add(t);
      }

      return null;
    }

    @Override
    public String toString() {
      return "[" + id + "/" + obj + "]";
    }
  }
}
