/*
 * Tests VersionNumber. It checks the dotted, tag and branch text forms, that malformed text yields
 * null, and that add() carries at 99. It also checks that parts compare numerically and that
 * frozen or shared constant numbers refuse changes.
 */
package obritix.javautils.versionutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionNumberTest {

  @Test
  public void textTagAndBranchForms() {
    VersionNumber version = VersionNumber.fromString("1.2.3");
    assertEquals("1.2.3", version.toString());
    // The tag form pads minor and patch to two digits, so 1.2.3 becomes v1_02_03.
    assertEquals("v1_02_03", version.toStringAsTag());
    assertEquals("v1_02", version.toStringAsBranch());
    assertEquals(version, VersionNumber.fromStringAsTag("v1_02_03"));
    assertEquals(new VersionNumber(1, 2, 0), VersionNumber.fromStringAsBranch("v1_02"));
  }

  @Test
  public void badTextGivesNull() {
    // The bad inputs are a missing patch, a minor of 100 (more than two digits), a missing leading
    // v, and tag text given to the branch parser.
    assertNull(VersionNumber.fromString("1.2"));
    assertNull(VersionNumber.fromString("1.100.0"));
    assertNull(VersionNumber.fromStringAsTag("1_02_03"));
    assertNull(VersionNumber.fromStringAsBranch("v1_02_03"));
  }

  @Test
  public void addCarriesOver99() {
    // add() raises the patch. Patch 99 wraps to 0 and carries into minor 99, which wraps to 0 and
    // carries into major, so 1.99.99 becomes 2.0.0.
    VersionNumber version = new VersionNumber(1, 99, 99);
    version.add();
    assertEquals(new VersionNumber(2, 0, 0), version);

    VersionNumber limit = new VersionNumber(99, 99, 99);
    // With every part at 99, the final carry has nowhere to go, and the number becomes invalid.
    limit.add();
    assertFalse(limit.isValid());
  }

  @Test
  public void compareByPart() {
    // The minor is compared as a number, so 2 is less than 10.
    assertTrue(new VersionNumber(1, 2, 3).compareTo(new VersionNumber(1, 10, 0)) < 0);
    assertTrue(new VersionNumber(2, 0, 0).compareTo(new VersionNumber(1, 99, 99)) > 0);
    assertEquals(0, new VersionNumber(1, 2, 3).compareTo(VersionNumber.fromString("1.2.3")));
  }

  @Test(expected = IllegalStateException.class)
  public void frozenNumberRefusesSetter() {
    VersionNumber version = new VersionNumber(1, 2, 3);
    version.freeze();
    version.setPatch(4);
  }

  @Test
  public void sharedAndFrozenNumbersRefuseChanges() {
    // The shared constants refuse even a setter call that would leave the value the same.
    assertThrows(IllegalStateException.class, () -> VersionNumber.ZERO_VERSION.setPatch(0));
    assertThrows(IllegalStateException.class, () -> VersionNumber.LIMIT_VERSION.setPatch(99));
    VersionNumber version = new VersionNumber(1, 2, 3);
    version.freeze();
    assertThrows(IllegalStateException.class, () -> version.add());
    // The refused add must leave the frozen value unchanged.
    assertEquals(new VersionNumber(1, 2, 3), version);
  }
}
