package obritix.javautils.versionutils;

/**
 * <CODE>VersionNumberFinder</CODE> that matches versions having all parts equal
 * (example v0_00_00 or v2_02_02)
 */
class EqualPartsFinder implements VersionNumberFinder {
    public boolean hasVersionNumber(VersionNumber version) {
        int mj = version.getMajor();
        int mn = version.getMinor();
        int pt = version.getPatch();
        // For example 2.2.2 is accepted and 2.2.3 is not; within the valid range this gives at
        // most 100 matches.
        return (mj == mn) && (mn == pt);
    }
}
