/*
 * Tests release versions read from tag text (name, version, date) and from branch text (which has
 * no patch). It checks their printed forms, that bad input yields null, and that releases order by
 * date and then by number.
 */
package obritix.javautils.versionutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReleaseVersionTest {

  @Test
  public void tagAndBranchRoundTrip() {
    ReleaseVersion tag = ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_02_04");
    // The tag date part 2001_02_04 is year, month, day, so the display form prints it as
    // 04/02/2001.
    assertEquals("ABC (V 1.2.3) - 04/02/2001", tag.toString());
    assertEquals("ABC_v1_02_03_2001_02_04", tag.toStringAsTag());
    // The branch form drops the patch, so v1_02_03 becomes v1_02.
    assertEquals("ABC_v1_02_2001_02_04", tag.toStringAsBranch());

    ReleaseVersion branch = ReleaseVersion.fromStringAsBranch("ABC_v1_02_2001_02_04");
    // A branch has no patch, so the parsed version gets patch 0.
    assertEquals(new VersionNumber(1, 2, 0), branch.getVersionNumber());
    assertEquals("ABC_v1_02_2001_02_04", branch.toStringAsBranch());
  }

  @Test
  public void badTextGivesNull() {
    // Each input breaks one rule: a lowercase name, month 13, and tag text given to the branch
    // parser.
    assertNull(ReleaseVersion.fromStringAsTag("abc_v1_02_03_2001_02_04"));
    assertNull(ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_13_04"));
    assertNull(ReleaseVersion.fromStringAsBranch("ABC_v1_02_03_2001_02_04"));
  }

  @Test
  public void compareByDateThenNumber() {
    ReleaseVersion r1 = ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_02_04");
    // Both the date and the number are later, so the result is negative.
    assertTrue(r1.compareTo(ReleaseVersion.fromStringAsTag("ABC_v1_02_04_2001_02_05")) < 0);
    assertTrue(r1.compareTo(ReleaseVersion.fromStringAsTag("ABC_v1_02_01_2001_02_04")) > 0);
  }

  @Test(expected = IllegalArgumentException.class)
  public void compareRefusesInconsistentReleases() {
    // A later date paired with a lower number is expected to throw rather than return an order.
    ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_02_04")
      .compareTo(ReleaseVersion.fromStringAsTag("ABC_v1_02_01_2001_02_05"));
  }
}
