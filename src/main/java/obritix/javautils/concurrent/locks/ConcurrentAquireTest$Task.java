package obritix.javautils.concurrent.locks;

import java.util.concurrent.Callable;

class Task implements Callable<Void> {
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
        LockId id = ConcurrentAquireTest._access$000().acquireLock(LockPolicy.EXCLUSIVE, this, obj);

        // A null result means nothing was acquired, so release runs only when an id came back.
        if (id != null) {
          ConcurrentAquireTest._access$000().releaseLock(id);
        }
      }
    }
    catch (Throwable t) {
      // Any Throwable ends the remaining rounds and is handed to _access$100.
      ConcurrentAquireTest._access$100(t);
    }

    return null;
  }

  @Override
  public String toString() {
    return "[" + id + "/" + obj + "]";
  }
}
