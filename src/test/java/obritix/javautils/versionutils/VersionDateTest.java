/*
 * Tests VersionDate: the day/month/year display form, the year_month_day tag form, parsing both
 * forms, and null for bad input.
 */
package obritix.javautils.versionutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionDateTest {

  @Test
  public void textAndTagForms() {
    VersionDate date = VersionDate.fromString("03/02/2001");
    assertEquals("03/02/2001", date.toString());
    assertEquals("2001_02_03", date.toStringAsTag());
    assertEquals(date, VersionDate.fromStringAsTag("2001_02_03"));
    // Day 32 makes the text invalid, and slash text is not accepted as tag form.
    assertNull(VersionDate.fromString("32/01/2001"));
    assertNull(VersionDate.fromStringAsTag("03/02/2001"));
  }

  @Test
  public void orderIsYearMonthDay() {
    // The year is compared first, so 31/12/2000 comes before 1/1/2001.
    assertTrue(new VersionDate(31, 12, 2000).compareTo(new VersionDate(1, 1, 2001)) < 0);
    // The month outranks the day: 1 March comes after 28 February.
    assertTrue(new VersionDate(1, 3, 2001).compareTo(new VersionDate(28, 2, 2001)) > 0);
  }

  @Test
  public void invalidate() {
    VersionDate date = new VersionDate(3, 2, 2001);
    assertTrue(date.isValid());
    date.invalidate();
    assertFalse(date.isValid());
    // A zero day is invalid from the start.
    assertFalse(new VersionDate(0, 2, 2001).isValid());
  }
}
