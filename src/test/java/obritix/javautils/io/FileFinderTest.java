/*
 * Tests a file finder against a fixed temporary tree. Before each test, setUp builds five empty
 * files, and names() runs a finder from the root and keeps only the base names, in the order
 * returned. The expected lists show how results are ordered: inside a folder, files come before
 * subfolders, and each subfolder's name comes before its contents. They also show how skip, limit,
 * maxDepth, andMatch and orMatch narrow the results. A missing start folder, or a start that is a
 * plain file, must throw IOException.
 */
package obritix.javautils.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFinderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private File root;

  @Before
  public void setUp() throws IOException {
    root = folder.getRoot();
    // Creating the parent folders first means createNewFile never fails for nested paths such as
    // sub/deep/d.java.
    for (String path : new String[] { "a.java", "b.txt", "sub/c.java", "sub/deep/d.java", "skipme/e.java" }) {
      File file = new File(root, path);
      file.getParentFile().mkdirs();
      file.createNewFile();
    }
  }

  /**
   * Only base names are kept, which works here because all five names in the tree are distinct.
   */
  private List<String> names(FileFinder finder) throws IOException {
    List<String> names = new ArrayList<String>();
    for (File file : finder.findIn(root)) {
      names.add(file.getName());
    }
    return names;
  }

  private static FileFinder javaFinder() {
    return new FileFinder(FileFinder.suffixFilter(".java"));
  }

  @Test
  public void filesBeforeSubdirectories() throws IOException {
    assertEquals(Arrays.asList("a.java", "e.java", "c.java", "d.java"), names(javaFinder()));
    // Without a filter, folders appear as results too: skipme is listed right before e.java, and
    // deep right before d.java.
    assertEquals(Arrays.asList("a.java", "b.txt", "skipme", "e.java", "sub", "c.java", "deep", "d.java"),
      names(new FileFinder()));
  }

  @Test
  public void skipLimitAndDepth() throws IOException {
    // Skipping skipme drops e.java, the only file under it.
    assertEquals(Arrays.asList("a.java", "c.java", "d.java"), names(javaFinder().skip("skipme")));
    assertEquals(Arrays.asList("a.java", "e.java"), names(javaFinder().limit(2)));
    // With depth 1, c.java (one level down) is still found, but deep/d.java is not.
    assertEquals(Arrays.asList("a.java", "e.java", "c.java"), names(javaFinder().maxDepth(1)));
  }

  @Test
  public void andOrMatch() throws IOException {
    // The prefix filter accepts a name starting with any of the given prefixes, and andMatch keeps
    // only names that also end in .java.
    assertEquals(Arrays.asList("c.java", "d.java"), names(javaFinder().andMatch(FileFinder.prefixFilter("c", "d"))));
    assertEquals(Arrays.asList("a.java", "b.txt"),
      names(new FileFinder(FileFinder.suffixFilter(".txt")).orMatch(FileFinder.nameFilter("a.java"))));
  }

  @Test(expected = IOException.class)
  public void missingStartFolder() throws IOException {
    new FileFinder().findIn(new File(root, "missing"));
  }

  @Test(expected = IOException.class)
  public void startIsAFile() throws IOException {
    // The start is passed as a path string, yet it must fail the same way as a missing folder.
    new FileFinder().findIn(new File(root, "a.java").getPath());
  }
}
