/*
 * Parses a release tag, lists every .java file under the directory given as the first argument,
 * then shows exclusive locking: a second owner is refused while the first holds the lock, and is
 * granted once that lock is released.
 */
import java.io.File;

import obritix.javautils.concurrent.locks.LockId;
import obritix.javautils.concurrent.locks.LockManagerService;
import obritix.javautils.concurrent.locks.LockPolicy;
import obritix.javautils.concurrent.locks.SharedAccessObject;
import obritix.javautils.io.FileFinder;
import obritix.javautils.versionutils.ReleaseVersion;

/**
 * Exemplo: java -cp target/classes example/Example.java DIR
 */
public class Example {
  static class Document implements SharedAccessObject {
    public Object getUniqueCode() {
      // Every Document returns the same code, so all instances share one set of locks.
      return "document";
    }

    @Override
    public String toString() {
      return "document";
    }
  }

  public static void main(String[] args) throws Exception {
    ReleaseVersion release = ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2026_12_12");
    System.out.println("release: " + release);

    for (File file : new FileFinder(FileFinder.suffixFilter(".java")).findIn(args[0])) {
      System.out.println("found: " + file);
    }

    LockManagerService service = new LockManagerService(false, 1000);
    SharedAccessObject document = new Document();
    LockId first = service.acquireLock(LockPolicy.EXCLUSIVE, "first", document);
    System.out.println("first owner: " + first);
    // Prints null, because an EXCLUSIVE lock clashes with any lock held by another owner.
    System.out.println("second owner: " + service.acquireLock(LockPolicy.EXCLUSIVE, "second", document));
    service.releaseLock(first);
    System.out.println("second owner after release: "
      + service.acquireLock(LockPolicy.EXCLUSIVE, "second", document));
  }
}
