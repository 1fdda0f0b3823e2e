package obritix.javautils.versionutils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A basic 3-part version number like 1.0.23
 */
public final class VersionNumber implements Comparable<VersionNumber>, Serializable {

    /**
     * Upper bound for each part; every part must lie in 0..MAX_PART, so 99.99.99 is the highest
     * version and add() past it invalidates.
     */
    public static final int MAX_PART = 99;

    /**
     * zero version number
     */
    public static final VersionNumber ZERO_VERSION = new VersionNumber(0, 0, 0);
    /**
     * highest valid version number
     */
    public static final VersionNumber LIMIT_VERSION = new VersionNumber(
            MAX_PART, MAX_PART, MAX_PART);

    static {
        // Shared by every caller, so neither may change.
        ZERO_VERSION.freeze();
        LIMIT_VERSION.freeze();
    }

    /**
     * Tag layout pads minor and patch to two digits, so 1.2.3 becomes v1_02_03; major is not
     * padded.
     */
    private static final String TAG_FORMATTER = "v%01d_%02d_%02d";
    private static final String BRANCH_FORMATTER = "v%01d_%02d";
    private static final String TXT_FORMATTER = "%d.%d.%d";

    /**
     * Each part must be one or more digits; the pattern accepts longer runs, and values above
     * MAX_PART are then rejected by the constructor's check.
     */
    private final static String DRX = "\\d+{1,2}";
    private final static String GDRX = "(" + DRX + ")";
    private final static String TAG_REGEX = "v" + GDRX + "_" + GDRX + "_"
            + GDRX;
    private final static String BRANCH_REGEX = "v" + GDRX + "_" + GDRX;
    /**
     * Dots are escaped so only a literal dot separates parts; matches() requires the whole text to
     * fit, so "1.2.3x" is rejected.
     */
    private final static String TXT_REGEX = GDRX + "\\." + GDRX + "\\." + GDRX;

    final static Pattern TAG_PATT = Pattern.compile(TAG_REGEX);
    final static Pattern BRANCH_PATT = Pattern.compile(BRANCH_REGEX);
    final static Pattern TXT_PATT = Pattern.compile(TXT_REGEX);

    /**
     * Once true, setters, add(), increment() and invalidate() throw.
     */
    private boolean isFrozen = false;

    private int major;
    private int minor;
    private int patch;

    // used to indicate invalid part version. Negative values are not allowed.
    private final static int INVALID = -9999;

    /**
     * create version from a string like <i>0.2.3</i>
     *
     * @param text
     * @return version object or <code>null</code> if cannot be constructed
     */
    public static VersionNumber fromString(String text) {
        // Groups 1..3 hold major, minor and patch in the dotted pattern.
        int[] idxs = { 1, 2, 3 };
        return fromStringAsPattern(TXT_PATT, text, idxs);
    }

    /**
     * create version from a string like <i>v0_02</i>; the patch part is set
     * to zero.
     *
     * @param text
     * @return version object or <code>null</code> if cannot be constructed
     */
    public static VersionNumber fromStringAsBranch(String text) {
        // Branch text has only two groups, so group 1 is reused as a placeholder patch and then
        // overwritten with zero below.
        int[] idxs = { 1, 2, 1 };
        VersionNumber version = fromStringAsPattern(BRANCH_PATT, text, idxs);
        if (version != null) {
            version.setPatch(0);
        }
        return version;
    }

    private static VersionNumber fromStringAsPattern(Pattern pattern,
            String text, int[] indexes) {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        String strMajor = matcher.group(indexes[0]);
        String strMinor = matcher.group(indexes[1]);
        String strPatch = matcher.group(indexes[2]);
        // A null group means the pattern did not capture that part; the caller gets null rather
        // than an exception.
        if ((strMajor == null) || (strMinor == null) || (strPatch == null)) {
            return null;
        }
        // Catches both NumberFormatException from very long digit runs and IllegalStateException
        // from the constructor when a part exceeds MAX_PART, so bad input always yields null.
        try {
            int mj = Integer.parseInt(strMajor);
            int mn = Integer.parseInt(strMinor);
            int pt = Integer.parseInt(strPatch);
            return new VersionNumber(mj, mn, pt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * create version from a string like <i>v0_02_03</i>
     *
     * @param text
     * @return version object or <code>null</code> if cannot be constructed
     */
    public static VersionNumber fromStringAsTag(String text) {
        int[] idxs = { 1, 2, 3 };
        return fromStringAsPattern(TAG_PATT, text, idxs);
    }

    /**
     * ckeck if version part is valid (greater-than-or-equal 0, lower-than-or-equal 99)
     *
     * @param part
     * @return
     */
    public final static boolean isValidPart(int part) {
        return (part >= 0) && (part <= MAX_PART);
    }

    /**
     * add one step to versioning
     */
    public final void add() {
        checkFrozen();
        // Carries like an odometer in base MAX_PART+1: 1.2.99 becomes 1.3.0 and 1.99.99 becomes
        // 2.0.0.
        patch++;
        if (patch <= MAX_PART) {
            return;
        }
        patch = 0;
        minor++;
        if (minor <= MAX_PART) {
            return;
        }
        patch = 0;
        minor = 0;
        major++;
        if (major <= MAX_PART) {
            return;
        }
        // Stepping past 99.99.99 marks every part invalid, which ends loops that test isValid().
        invalidate();
    }

    /**
     * Throws IllegalStateException if any part is outside 0..MAX_PART.
     */
    public final void check() {
        checkPart(major);
        checkPart(minor);
        checkPart(patch);
    }

    private void checkFrozen() {
        if (isFrozen) {
            final String err = "version data is frozen.";
            throw new IllegalStateException(err);
        }
    }

    private void checkPart(int part) {
        if ((part > MAX_PART) || (part < 0)) {
            final String err = "bad part version number:" + part;
            throw new IllegalStateException(err);
        }
    }

    @Override
    protected VersionNumber clone() {
        // A new instance is never frozen, even when this one is, so the copy can be stepped with
        // add().
        return new VersionNumber(major, minor, patch);
    }

    @Override
    public int compareTo(VersionNumber version) {
        // Null is rejected with IllegalArgumentException instead of being ordered.
        if (version == null) {
            throw new IllegalArgumentException("null version for comparison");
        }
        // Ordering is lexicographic by major, then minor, then patch; only -1, 0 or 1 is returned.
        if (major != version.major) {
            return (major > version.major) ? 1 : -1;
        }
        if (minor != version.minor) {
            return (minor > version.minor) ? 1 : -1;
        }
        if (patch != version.patch) {
            return (patch > version.patch) ? 1 : -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison; the frozen flag is ignored, so frozen and unfrozen copies with
        // the same parts are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        VersionNumber other = (VersionNumber) obj;
        if (major != other.major) {
            return false;
        }
        if (minor != other.minor) {
            return false;
        }
        if (patch != other.patch) {
            return false;
        }
        return true;
    }

    /**
     * freeze version data. Call this method if you dont want to permit anymore
     * changes on the version data. Useful after creating some constant version
     * number.
     */
    public final void freeze() {
        isFrozen = true;
    }

    /**
     * get the major part of the version
     *
     * @return
     */
    public final int getMajor() {
        return major;
    }

    /**
     * get the minor part of the version
     *
     * @return
     */
    public final int getMinor() {
        return minor;
    }

    /**
     * get the patch part of the version
     *
     * @return
     */
    public final int getPatch() {
        return patch;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + major;
        result = prime * result + minor;
        result = prime * result + patch;
        return result;
    }

    /**
     * increment all parts by the given deltas
     *
     * @param deltaMajor the delta change of the major part
     * @param deltaMinor the delta change of the minor part
     * @param deltaPatch the delta change of the patch part
     */
    public final void increment(int deltaMajor, int deltaMinor, int deltaPatch) {
        checkFrozen();
        // Each setter validates separately, so a delta that pushes a later part out of range
        // throws after the earlier parts were already changed.
        setMajor(getMajor() + deltaMajor);
        setMinor(getMinor() + deltaMinor);
        setPatch(getPatch() + deltaPatch);
    }

    /**
     * mark version as invalid
     */
    public final void invalidate() {
        checkFrozen();
        // INVALID is negative so isValid() and isValidPart() report false.
        major = INVALID;
        minor = INVALID;
        patch = INVALID;
    }

    /**
     * ckeck if current version is valid(part values greater-than-or-equal 0,
     * lower-than-or-equal 99)
     *
     * @return
     */
    public final boolean isValid() {
        return isValidPart(getMajor()) && isValidPart(getMinor()) && isValidPart(getPatch());
    }

    /**
     * set the major version part.
     *
     * @param major
     */
    public final void setMajor(int major) {
        checkFrozen();
        checkPart(major);
        this.major = major;
    }

    /**
     * set the minor version part.
     *
     * @param minor
     */
    public final void setMinor(int minor) {
        checkFrozen();
        checkPart(minor);
        this.minor = minor;
    }

    /**
     * set the patch version part.
     *
     * @param patch
     */
    public final void setPatch(int patch) {
        checkFrozen();
        checkPart(patch);
        this.patch = patch;
    }

    @Override
    public final String toString() {
        return String.format(TXT_FORMATTER, major, minor, patch);
    }

    /**
     * write version number in a branch kind of text. For example, along the
     * lines of <i>v0_01</i>
     *
     * @return
     */
    public final String toStringAsBranch() {
        // Patch is omitted, so 1.2.3 and 1.2.7 give the same branch text v1_02.
        return String.format(BRANCH_FORMATTER, major, minor);
    }

    /**
     * write version number in a tag kind of text. For example, along the lines
     * of <i>v0_01_02</i>
     *
     * @return
     */
    public final String toStringAsTag() {
        return String.format(TAG_FORMATTER, major, minor, patch);
    }

    /**
     * create a 3-part version number
     *
     * @param major the major version part
     * @param minor the minor version part
     * @param patch the patch version part
     */
    public VersionNumber(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // Validates the range, so out-of-range parts throw IllegalStateException during
        // construction.
        check();
    }

}
