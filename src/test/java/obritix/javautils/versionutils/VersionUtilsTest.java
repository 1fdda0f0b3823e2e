/*
 * Tests the helpers in VersionUtils. They list the versions a finder accepts between two bounds,
 * pair neighbouring versions into transitions, and decide whether two releases are consistent.
 * Expected lists are built from dotted text by versions().
 */
package obritix.javautils.versionutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VersionUtilsTest {

  /**
   * Each text goes through fromString, so a malformed text would become a null entry in the list.
   */
  private static List<VersionNumber> versions(String... texts) {
    VersionNumber[] list = new VersionNumber[texts.length];
    for (int i = 0; i < texts.length; i++) {
      list[i] = VersionNumber.fromString(texts[i]);
    }
    return Arrays.asList(list);
  }

  @Test
  public void findersListExistingVersions() {
    List<VersionNumber> all = VersionUtils.getExistantVersionsList(new AlwaysFinder(),
      VersionNumber.fromString("1.2.98"), VersionNumber.fromString("1.3.1"));
    // With AlwaysFinder, the list holds every number from 1.2.98 to 1.3.1 inclusive, walking
    // across the carry from 1.2.99 to 1.3.0.
    assertEquals(versions("1.2.98", "1.2.99", "1.3.0", "1.3.1"), all);

    assertEquals(versions("0.0.0", "1.1.1", "2.2.2"), VersionUtils.getExistantVersionsList(
      new EqualPartsFinder(), VersionNumber.ZERO_VERSION, VersionNumber.fromString("2.5.0")));

    // Only 2.5.0 through 2.5.2 fall between 2.0.0 and 3.0.0 here.
    assertEquals(versions("2.5.0", "2.5.1", "2.5.2"), VersionUtils.getExistantVersionsList(
      new MajorMinorFinder(2, 5, VersionNumber.fromString("9.9.2")), VersionNumber.fromString("2.0.0"),
      VersionNumber.fromString("3.0.0")));

    // Pairs are built from neighbouring entries, so four versions give three transitions, and
    // index 1 is 1.2.99 -> 1.3.0.
    List<VersionNumberTransition> pairs = VersionUtils.getTransitionPairsList(all);
    assertEquals(3, pairs.size());
    assertEquals("[1.2.99 -> 1.3.0]", pairs.get(1).toString());
  }

  @Test(expected = IllegalStateException.class)
  public void tooManyVersionsAreRefused() {
    // Walking the whole range from 0.0.0 to 99.99.99 is expected to throw.
    VersionUtils.getExistantVersionsList(new AlwaysFinder(), VersionNumber.ZERO_VERSION,
      VersionNumber.LIMIT_VERSION);
  }

  @Test
  public void releaseConsistency() {
    ReleaseVersion r1 = ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_02_03");
    // With r1 at 1.2.3 on 2001_02_03, a lower number on the same date is consistent, and so is a
    // higher number on a later date. A lower or equal number on a later date is not, and neither
    // is a different name.
    assertTrue(VersionUtils.areReleaseVersionsConsistent(r1,
      ReleaseVersion.fromStringAsTag("ABC_v0_01_00_2001_02_03")));
    assertTrue(VersionUtils.areReleaseVersionsConsistent(r1,
      ReleaseVersion.fromStringAsTag("ABC_v1_02_04_2001_02_04")));
    assertFalse(VersionUtils.areReleaseVersionsConsistent(r1,
      ReleaseVersion.fromStringAsTag("ABC_v1_02_02_2001_02_04")));
    assertFalse(VersionUtils.areReleaseVersionsConsistent(r1,
      ReleaseVersion.fromStringAsTag("ABC_v1_02_03_2001_02_04")));
    assertFalse(VersionUtils.areReleaseVersionsConsistent(r1,
      ReleaseVersion.fromStringAsTag("XYZ_v1_02_04_2001_02_04")));
  }
}
