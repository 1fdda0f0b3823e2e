package obritix.javautils.versionutils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe base para data de controle de versão.
 * 
 */
public class VersionDate implements Comparable<VersionDate>, Serializable
{
  /** Limite para o dia: validação */
  public static final int MAX_DAY = 31;
  /** Limite para o mês: validação */
  public static final int MAX_MONTH = 12;
  /** Limite para o ano: validação */
  public static final int MAX_YEAR = 3000;

  /** Parte de formatação: dia, mês, ano */
  private static final String TXT_FORMATTER = "%02d/%02d/%04d";
  /** Parte de formatação: ano, mês, dia */
  private static final String TAG_FORMATTER = "%3$04d_%2$02d_%1$02d";

  /** Parte do validador: dia, mês, ano */
  private static final String TXT_REGEX = "(\\d{2})/(\\d{2})/(\\d{4})";
  /** Parte do validador: ano, mês, dia */
  private static final String TAG_REGEX = "(\\d{4})_(\\d{2})_(\\d{2})";

  private static final Pattern TXT_PATTERN = Pattern.compile(TXT_REGEX);
  private static final Pattern TAG_PATTERN = Pattern.compile(TAG_REGEX);

  public static VersionDate fromString(String text)
  {
    // Group numbers of day, month and year, in that order.
    int[] idxs = new int[] { 1, 2, 3 };
    return fromStringAsPattern(TXT_PATTERN, text, idxs);
  }

  private static VersionDate fromStringAsPattern(Pattern pattern, String text, int[] indexes)
  {
    Matcher matcher = pattern.matcher(text);

    if (!matcher.matches())
    {
      return null;
    }

    // índices dos grupos de dia, mês e ano, em "DD/MM/AAAA" ou "AAAA_MM_DD"
    if (indexes == null || indexes.length != 3)
    {
      throw new IllegalStateException("Erro interno de conversão");
    }

    String strDay = matcher.group(indexes[0]);
    String strMonth = matcher.group(indexes[1]);
    String strYear = matcher.group(indexes[2]);

    if (strYear == null || strMonth == null || strDay == null)
    {
      return null;
    }

    // os 3 componentes da data
    int yyyy, mm, dd;

    // parsing seguro em cascata
    try
    {
      yyyy = Integer.parseInt(strYear);
      mm = Integer.parseInt(strMonth);
      dd = Integer.parseInt(strDay);
      // The constructor runs check(), and its IllegalStateException is caught below. "32/01/0001"
      // gives null, while "00/00/0000" is accepted because check() allows 0.
      return new VersionDate(dd, mm, yyyy);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static VersionDate fromStringAsTag(String text)
  {
    // The tag form has the year first, so day is group 3 and year is group 1.
    int[] idxs = new int[] { 3, 2, 1 };
    return fromStringAsPattern(TAG_PATTERN, text, idxs);
  }

  /**
   * Validação básica da data.
   */
  public final void check()
  {
    // Ranges are inclusive: day 0..31, month 0..12, year 0..3000. There is no calendar check, so
    // 31/02 passes.
    if (this.day > MAX_DAY || this.day < 0)
    {
      String err = "bad day number:" + this.day;
      throw new IllegalStateException(err);
    }

    if (this.month > MAX_MONTH || this.month < 0)
    {
      String err = "bad month number:" + this.month;
      throw new IllegalStateException(err);
    }

    if (this.year > MAX_YEAR || this.year < 0)
    {
      String err = "bad year number:" + this.year;
      throw new IllegalStateException(err);
    }
  }

  private void checkFrozen()
  {
    // Freezing is one-way; no method clears the flag.
    if (isFrozen)
    {
      String err = "version data is frozen.";
      throw new IllegalStateException(err);
    }
  }

  @Override
  protected VersionDate clone()
  {
    // The copy is not frozen, even when this date is, so it can still be changed.
    return new VersionDate(this.day, this.month, this.year);
  }

  /**
   * Compara duas datas.
   * 
   * @param date
   *          Data de comparação.
   * @return maior que 0 se esta data é maior que a outra, menor que 0
   *         se é menor e igual a 0 se as datas são iguais. Data nula
   *         é erro.
   */
  @Override
  public int compareTo(VersionDate date)
  {
    if (date == null)
    {
      throw new IllegalArgumentException("null date for comparison");
    }

    // Year first, then month, then day. An invalidated date (-99 in every field) sorts before
    // every date that passed check().
    if (this.year != date.year)
    {
      return this.year > date.year ? 1 : -1;
    }

    if (this.month != date.month)
    {
      return this.month > date.month ? 1 : -1;
    }

    if (this.day != date.day)
    {
      return this.day > date.day ? 1 : -1;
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
    VersionDate other = (VersionDate) obj;
    if (this.day != other.day)
    {
      return false;
    }
    if (this.month != other.month)
    {
      return false;
    }
    if (this.year != other.year)
    {
      return false;
    }
    return true;
  }

  public final void freeze()
  {
    this.isFrozen = true;

  }

  public int getDay()
  {
    return this.day;
  }

  public int getMonth()
  {
    return this.month;
  }

  public int getYear()
  {
    return this.year;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.day;
    result = prime * result + this.month;
    result = prime * result + this.year;
    return result;
  }

  /**
   * check() is not called here, since -99 would fail it. isValid() reports false afterwards.
   */
  public final void invalidate()
  {
    checkFrozen();

    // valor para uma data inválida (o número poderia ser outro)
    this.day = INVALID;
    this.month = INVALID;
    this.year = INVALID;
  }

  /**
   * Informa se a data é válida ou não (ou seja, não foi invalidada).<br>
   * Verificação interna mínima.
   * 
   * @return
   */
  public final boolean isValid()
  {
    // Stricter than check(): 0 passes check() but makes this false.
    boolean ok = true;

    // verifica se algum dos números está errado
    ok &= day > 0;
    ok &= month > 0;
    ok &= year > 0;
    ok &= day <= MAX_DAY;
    ok &= month <= MAX_MONTH;
    ok &= year <= MAX_YEAR;

    return ok;
  }

  public void setDate(int day, int month, int year)
  {
    // A frozen date throws before any field changes.
    checkFrozen();
    // The constructor checks the new values on a copy, so bad ones leave this date unchanged.
    new VersionDate(day, month, year);

    this.day = day;
    this.month = month;
    this.year = year;

    this.check();
  }

  @Override
  public final String toString()
  {
    return String.format(TXT_FORMATTER, this.day, this.month, this.year);
  }

  public final String toStringAsTag()
  {
    // The arguments are day, month, year, but %3$ prints the year first: day 3, month 2, year 1
    // gives "0001_02_03".
    return String.format(TAG_FORMATTER, this.day, this.month, this.year);
  }

  /**
   * Valor inválido, igual independente do campo.
   */
  private static final int INVALID = -99;
  /**
   * Dia, mês e ano.
   */
  private int day, month, year;

  /**
   * Flag para indicar quando receberá a última definição.<br>
   * Após congelado, não é esperada mais nenhuma definição adicional.
   */
  private boolean isFrozen = false;

  public VersionDate(int day, int month, int year)
  {
    this.day = day;
    this.month = month;
    this.year = year;

    this.check();
  }
}
