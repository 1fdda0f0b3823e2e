/*
 * Gives each lock a distinct number from one shared atomic counter, so ids follow creation order;
 * equality, hashing and ordering all use only that number.
 */
package obritix.javautils.concurrent.locks;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Identificador único de um bloqueio ({@link Lock}); cada instância criada recebe um
 * número novo.
 */
public final class LockId implements Serializable, Comparable<LockId> {
  private static final AtomicLong SEQUENCE = new AtomicLong();

  private final long id;

  LockId() {
    this.id = SEQUENCE.incrementAndGet();
  }

  @Override
  public int compareTo(LockId o) {
    return Long.compare(id, o.id);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof LockId && ((LockId) obj).id == id;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit number into an int by XOR of its high and low halves.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "LockId[" + id + "]";
  }
}
