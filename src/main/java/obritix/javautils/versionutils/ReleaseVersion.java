/*
 * Models a release as an entity prefix, a version number and a version date, and converts it to
 * and from tag and branch names. Parsing matches the whole text against a fixed pattern, turns the
 * digit groups into a VersionNumber and a VersionDate, and returns null when the pattern or any
 * check fails. The constructor freezes both components it receives and stores those same objects,
 * so a frozen VersionDate then rejects setDate and invalidate. Ordering goes by date first and
 * number second.
 */
package obritix.javautils.versionutils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe base para controle de versão e release.
 * 
 */
public class ReleaseVersion implements Comparable<ReleaseVersion>, Serializable
{
  /** Parte do validador: nomes de tags */
  private static final String TAG_REGEX = "([A-Z]+)_v(\\d{1})_(\\d{2})_(\\d{2})_(\\d{4})_(\\d{2})_(\\d{2})";

  /** Parte do validador: nomes de branches */
  private static final String BRANCH_REGEX = "([A-Z]+)_v(\\d{1})_(\\d{2})_(\\d{4})_(\\d{2})_(\\d{2})";

  /**
   * Branch names have six groups: an uppercase-letter prefix, a one-digit major, a two-digit
   * minor, then a four-digit year, two-digit month and two-digit day. The patch is fixed at zero.
   */
  public static ReleaseVersion fromStringAsBranch(String text)
  {
    Matcher matcher = BRANCH_PATT.matcher(text);

    if (!matcher.matches())
    {
      return null;
    }

    // índices
    int i = 1;

    // The counter i starts at 1 because group 0 is the whole match, so the groups are read in
    // pattern order.
    String strEnt = matcher.group(i++);
    String strMajor = matcher.group(i++);
    String strMinor = matcher.group(i++);
    String strYear = matcher.group(i++);
    String strMonth = matcher.group(i++);
    String strDay = matcher.group(i++);

    // entidade
    if (strEnt == null)
    {
      return null;
    }

    // versao_X_XX
    if (strMajor == null || strMinor == null)
    {
      return null;
    }

    // data_XXXX_XX_XX
    if (strYear == null || strMonth == null || strDay == null)
    {
      return null;
    }

    // os 2 componentes da versao
    int mj, mn;
    // parsing seguro em cascata
    try
    {
      // Any exception from parsing or from the checks in this block ends in the null below, so
      // callers see a single failure value. For example, a month group of 13 makes the VersionDate
      // constructor throw, since 13 exceeds MAX_MONTH.
      mj = Integer.parseInt(strMajor);
      mn = Integer.parseInt(strMinor);

      // validação
      VersionNumber vn = new VersionNumber(mj, mn, 0);
      vn.check();

      // os 3 componentes da data
      int yyyy, mm, dd;
      // parsing seguro em cascata
      dd = Integer.parseInt(strDay);
      // The groups arrive as year, month, day, but VersionDate takes day first, so the order is
      // swapped when it is built.
      mm = Integer.parseInt(strMonth);
      yyyy = Integer.parseInt(strYear);

      // validação
      VersionDate vd = new VersionDate(dd, mm, yyyy);
      vd.check();

      ReleaseVersion rv = new ReleaseVersion(vn, vd, strEnt);
      rv.check();

      return rv;
    }
    catch (Exception e)
    {
      return null;
    }

  }

  /**
   * Tag names add a two-digit patch group after the minor, for seven groups in all.
   */
  public static ReleaseVersion fromStringAsTag(String text)
  {
    Matcher matcher = TAG_PATT.matcher(text);

    if (!matcher.matches())
    {
      return null;
    }

    // índices
    int i = 1;

    String strEnt = matcher.group(i++);
    String strMajor = matcher.group(i++);
    String strMinor = matcher.group(i++);
    String strPatch = matcher.group(i++);
    String strYear = matcher.group(i++);
    String strMonth = matcher.group(i++);
    String strDay = matcher.group(i++);

    // entidade
    if (strEnt == null)
    {
      return null;
    }

    // versao
    if (strMajor == null || strMinor == null || strPatch == null)
    {
      return null;
    }

    // data
    if (strYear == null || strMonth == null || strDay == null)
    {
      return null;
    }

    // os 3 componentes da versao
    int mj, mn, pt;
    // parsing seguro em cascata
    try
    {
      mj = Integer.parseInt(strMajor);
      mn = Integer.parseInt(strMinor);
      pt = Integer.parseInt(strPatch);

      VersionNumber vn = new VersionNumber(mj, mn, pt);
      // validação
      vn.check();

      // os 3 componentes da data
      int yyyy, mm, dd;
      // parsing seguro em cascata
      dd = Integer.parseInt(strDay);
      mm = Integer.parseInt(strMonth);
      yyyy = Integer.parseInt(strYear);

      VersionDate vd = new VersionDate(dd, mm, yyyy);
      // validação
      vd.check();

      // The pattern allows only uppercase letters in the prefix, so the constructor's uppercasing
      // and trimming leave it as captured.
      ReleaseVersion rv = new ReleaseVersion(vn, vd, strEnt);
      rv.check();

      return rv;
    }
    catch (Exception e)
    {
      return null;
    }

  }

  /**
   * These patterns are compiled once when the class initialises. They are package-private, so
   * other classes in this package can reuse them.
   */
  static final Pattern TAG_PATT = Pattern.compile(TAG_REGEX);

  static final Pattern BRANCH_PATT = Pattern.compile(BRANCH_REGEX);

  /**
   * The date is checked before the number, so a release that fails both reports the date problem.
   */
  public final void check()
  {
    if (this.versionNumber == null)
    {
      String err = "Null version!";
      throw new IllegalArgumentException(err);
    }
    if (this.versionDate == null)
    {
      String err = "Null date!";
      throw new IllegalArgumentException(err);
    }

    this.versionDate.check();
    this.versionNumber.check();
  }

  @Override
  protected ReleaseVersion clone()
  {
    // The copy shares the same component objects, which are already frozen; the constructor sets
    // their flag again.
    return new ReleaseVersion(this.versionNumber, this.versionDate, this.entityPrefix);
  }

  @Override
  public int compareTo(ReleaseVersion other)
  {
    // After this call, only the date and then the number decide the order. For example, a release
    // with an earlier year ranks lower whatever its version number, because VersionDate compares
    // year, then month, then day.
    VersionUtils.checkReleaseVersionsConsistency(this, other);

    VersionDate otherDate = other.getVersionDate();
    int dateComparation = this.versionDate.compareTo(otherDate);
    if (dateComparation != 0)
    {
      return dateComparation;
    }

    VersionNumber otherNumber = other.getVersionNumber();
    int numberComparation = this.versionNumber.compareTo(otherNumber);
    if (numberComparation != 0)
    {
      return numberComparation;
    }

    return 0;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ReleaseVersion other = (ReleaseVersion) obj;
    if (this.entityPrefix == null)
    {
      if (other.entityPrefix != null)
      {
        return false;
      }
    }
    else if (!this.entityPrefix.equals(other.entityPrefix))
    {
      return false;
    }
    if (this.versionDate == null)
    {
      if (other.versionDate != null)
      {
        return false;
      }
    }
    else if (!this.versionDate.equals(other.versionDate))
    {
      return false;
    }
    if (this.versionNumber == null)
    {
      if (other.versionNumber != null)
      {
        return false;
      }
    }
    else if (!this.versionNumber.equals(other.versionNumber))
    {
      return false;
    }
    return true;
  }

  public final String getEntityPrefix()
  {
    return this.entityPrefix;
  }

  public final VersionDate getVersionDate()
  {
    return this.versionDate;
  }

  public final VersionNumber getVersionNumber()
  {
    return this.versionNumber;
  }

  @Override
  public int hashCode()
  {
    // It combines the same three fields that equals compares, so equal releases hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.entityPrefix == null) ? 0 : this.entityPrefix.hashCode());
    result = prime * result + ((this.versionDate == null) ? 0 : this.versionDate.hashCode());
    result = prime * result + ((this.versionNumber == null) ? 0 : this.versionNumber.hashCode());
    return result;
  }

  @Override
  public final String toString()
  {
    // The result reads as prefix, then "(V " with the number label, then the date in VersionDate's
    // day/month/year text form.
    String nLabel = this.versionNumber.toString();
    String dLabel = this.versionDate.toString();
    // PREFIXO (V X.X.X) - DD/MM/AAAA
    return this.entityPrefix + " (V " + nLabel + ") - " + dLabel;
  }

  /**
   * The branch and tag forms share the date tail, year, month and day joined by underscores, which
   * is how both patterns end. They differ only in the number form.
   */
  public final String toStringAsBranch()
  {
    String nStr = this.versionNumber.toStringAsBranch();
    String dStr = this.versionDate.toStringAsTag();

    return this.entityPrefix + "_" + nStr + "_" + dStr;
  }

  public final String toStringAsTag()
  {
    String nStr = this.versionNumber.toStringAsTag();
    String dStr = this.versionDate.toStringAsTag();

    return this.entityPrefix + "_" + nStr + "_" + dStr;
  }

  // números do controle de versão
  private final VersionNumber versionNumber;

  // data de gravação da etiqueta
  private final VersionDate versionDate;

  // prefixo associado à versão
  private final String entityPrefix;

  /**
   * A null or blank prefix is rejected before the components are touched. The prefix is then
   * stored uppercased and trimmed, so " abc " becomes "ABC".
   */
  public ReleaseVersion(VersionNumber versionNumber, VersionDate versionDate, String entityPrefix)
  {
    if (entityPrefix == null)
    {
      String err = "Null prefix!";
      throw new IllegalArgumentException(err);
    }
    if (entityPrefix.trim().isEmpty())
    {
      String err = "Empty prefix!";
      throw new IllegalArgumentException(err);
    }

    this.versionNumber = versionNumber;
    this.versionDate = versionDate;
    this.entityPrefix = entityPrefix.toUpperCase().trim();

    // Freezing comes before check, so the caller's components stay frozen even if check then
    // throws.
    versionNumber.freeze();
    versionDate.freeze();

    this.check();
  }
}
