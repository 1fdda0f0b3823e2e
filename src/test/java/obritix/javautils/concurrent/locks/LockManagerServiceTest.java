/*
 * Checks LockManagerService on single SAO objects: which policies may share an object, reentrance
 * off and on, and waiting requests served in arrival order on release or expiring after the
 * timeout. Also covers listeners registered by class or by object, the loss of a lock whose owner
 * is collected, logging of a refused request, and Lock ordering.
 */
package obritix.javautils.concurrent.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import obritix.javautils.concurrent.locks.ConcurrentAquireTest.SAO;

import org.junit.Before;
import org.junit.Test;

public class LockManagerServiceTest {
  /**
   * JUnit creates a new instance per test, so every test gets a fresh non-reentrant service and
   * fresh objects.
   */
  private LockManagerService service = new LockManagerService(false, 1000);
  private SAO obj = new SAO("obj");
  private SAO other = new SAO("other");

  @Before
  public void setUp() {
    service.setLogger(Logger.getLogger(getClass().getName()));
  }

  @Test
  public void policiesThatMayShareAnObject() {
    assertNotNull(service.acquireLock(LockPolicy.READ, "a", obj));
    assertNotNull(service.acquireLock(LockPolicy.READ, "b", obj));
    // READ clashes only with EXCLUSIVE, so two READs and one WRITE coexist; a second WRITE and any
    // EXCLUSIVE are refused.
    assertNotNull(service.acquireLock(LockPolicy.WRITE, "c", obj));
    assertNull(service.acquireLock(LockPolicy.WRITE, "d", obj));
    assertNull(service.acquireLock(LockPolicy.EXCLUSIVE, "d", obj));

    assertNotNull(service.acquireLock(LockPolicy.EXCLUSIVE, "a", other));
    assertNull(service.acquireLock(LockPolicy.READ, "b", other));
    // An EXCLUSIVE lock is expected to satisfy a check for READ.
    assertTrue(service.hasLock(LockPolicy.READ, "a", other));
    assertFalse(service.hasLock(LockPolicy.READ, "b", other));
  }

  @Test
  public void reentrance() {
    assertNotNull(service.acquireLock(LockPolicy.READ, "a", obj));
    // Without reentrance, the same owner cannot take a policy it already holds.
    assertNull(service.acquireLock(LockPolicy.READ, "a", obj));
    // o próprio bloqueio READ não conflita com o WRITE do mesmo dono
    assertNotNull(service.acquireLock(LockPolicy.WRITE, "a", obj));

    LockManagerService reentrant = new LockManagerService(true, 1000);
    assertNotNull(reentrant.acquireLock(LockPolicy.EXCLUSIVE, "a", obj));
    // With reentrance that check is skipped, and locks of the same owner never clash.
    assertNotNull(reentrant.acquireLock(LockPolicy.EXCLUSIVE, "a", obj));
  }

  @Test
  public void waitingRequestsAreGrantedOnReleaseInOrder() throws Exception {
    LockId held = service.acquireLock(LockPolicy.EXCLUSIVE, "a", obj);
    LockFuture first = new LockFuture(true);
    // toStub works only on an exported remote object, so the future built with true is expected to
    // be exported.
    assertNotNull(RemoteObject.toStub(first));
    service.acquireLock(LockPolicy.EXCLUSIVE, "b", obj, first);
    service.acquireLock(LockPolicy.EXCLUSIVE, "c", obj, new LockFuture());

    service.releaseLock(held);
    assertNotNull(first.get());
    // Two attempts: one refused when requested, one granted on release. c stays waiting, since its
    // retry meets b's EXCLUSIVE lock.
    assertEquals(2, first.getNumberOfAttempts());
    assertTrue(service.hasLock(LockPolicy.EXCLUSIVE, "b", obj));
    assertFalse(service.hasLock(LockPolicy.EXCLUSIVE, "c", obj));
  }

  @Test
  public void waitingRequestExpires() {
    LockManagerService shortWait = new LockManagerService(false, 50);
    shortWait.acquireLock(LockPolicy.EXCLUSIVE, "a", obj);
    LockFuture future = new LockFuture();
    shortWait.acquireLock(LockPolicy.WRITE, "b", obj, future);

    // After 50 ms the timer runs the request, which leaves the waiting list and tells the future
    // it expired; only the first attempt was made.
    assertNull(future.get());
    assertEquals(1, future.getNumberOfAttempts());
  }

  static class Recorder implements LockListener {
    List<String> events = new ArrayList<String>();

    public void onObjectLocked(Object consumer, Object obj, LockPolicy lockPolicyApplied) {
      events.add("+" + consumer + "/" + obj + "/" + lockPolicyApplied);
    }

    public void onLockReleased(Object consumer, Object obj, LockPolicy lockPolicyApplied) {
      events.add("-" + consumer + "/" + obj + "/" + lockPolicyApplied);
    }
  }

  @Test
  public void listenersByClassAndByObject() {
    Recorder byClass = new Recorder();
    Recorder byObject = new Recorder();
    service.getLockListenerManager().addLockListener(SAO.class, byClass);
    service.getLockListenerManager().addLockListener(obj, byObject);

    LockId id = service.acquireLock(LockPolicy.WRITE, "a", obj);
    service.acquireLock(LockPolicy.READ, "a", other);
    // The lambda object is not a SAO, and the test expects neither recorder to hear of it.
    service.acquireLock(LockPolicy.READ, "a", () -> "not a SAO");
    service.releaseLock(id);
    assertEquals(Arrays.asList("+a/obj/WRITE", "+a/other/READ", "-a/obj/WRITE"), byClass.events);
    assertEquals(Arrays.asList("+a/obj/WRITE", "-a/obj/WRITE"), byObject.events);

    service.getLockListenerManager().removeLockListener(byClass);
    service.acquireLock(LockPolicy.READ, "b", obj);
    // byClass was removed and stays at 3; byObject reaches 3 with b's new READ on obj.
    assertEquals(3, byClass.events.size());
    assertEquals(3, byObject.events.size());
  }

  @Test
  public void collectedOwnerLosesItsLock() {
    // The owner key has no other reference. Each round calls System.gc, and tryLock first releases
    // any lock reported invalid, so b is expected to win within 100 rounds.
    assertNotNull(service.acquireLock(LockPolicy.EXCLUSIVE, new Object(), obj));
    LockId id = null;
    for (int i = 0; i < 100 && id == null; i++) {
      System.gc();
      id = service.acquireLock(LockPolicy.EXCLUSIVE, "b", obj);
    }
    assertNotNull(id);
  }

  @Test
  public void refusedRequestIsLogged() {
    final List<LogRecord> records = new ArrayList<LogRecord>();
    Logger logger = Logger.getLogger(getClass().getName() + ".refused");
    // Only this handler keeps the records, and FINE is enabled because refusals are logged at that
    // level.
    logger.setUseParentHandlers(false);
    logger.setLevel(Level.FINE);
    logger.addHandler(new Handler() {
      public void publish(LogRecord record) {
        records.add(record);
      }

      public void flush() {
      }

      public void close() {
      }
    });
    service.setLogger(logger);

    service.acquireLock(LockPolicy.EXCLUSIVE, "a", obj);
    assertNull(service.acquireLock(LockPolicy.READ, "b", obj));
    assertEquals(1, records.size());
    assertEquals(Level.FINE, records.get(0).getLevel());
  }

  @Test
  public void locksOrderByIdInBothDirections() {
    Lock older = new Lock(LockPolicy.READ, null);
    Lock newer = new Lock(LockPolicy.READ, null);
    // The lock built first is expected to compare below the later one, and the reverse above.
    assertTrue(older.compareTo(newer) < 0);
    assertTrue(newer.compareTo(older) > 0);
  }
}
