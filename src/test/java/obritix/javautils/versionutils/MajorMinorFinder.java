/*
 * Accepts a version only when its major and minor equal the stored values and its patch is at most
 * the limit's patch; the limit's own major and minor are ignored.
 */
package obritix.javautils.versionutils;

/**
 * <CODE>VersionNumberFinder</CODE> that matches exact major and minor and equal 
 * or lower patch
 */
class MajorMinorFinder implements VersionNumberFinder {
    final int mj;
    final int mn;
    final VersionNumber limit;

    MajorMinorFinder(int mj, int mn, VersionNumber limit) {
        this.mj = mj;
        this.mn = mn;
        this.limit = limit;
    }

    public boolean hasVersionNumber(VersionNumber version) {
        if (version.getMajor() != mj) {
            return false;
        }
        if (version.getMinor() != mn) {
            return false;
        }
        // With mj 1, mn 2 and limit 3.5.4, version 1.2.4 passes and 1.2.5 fails.
        return version.getPatch() <= limit.getPatch();
    }
}
