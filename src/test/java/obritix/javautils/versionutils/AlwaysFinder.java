package obritix.javautils.versionutils;

/**
 * Dummy <CODE>VersionNumberFinder</CODE>, always return true
 */
class AlwaysFinder implements VersionNumberFinder {
    public boolean hasVersionNumber(VersionNumber version) {
        // Accepts every version, so a scan returns each step from fromVersion to toVersion subject
        // to the list limit.
        return true;
    }
}
