/*
 * Holds an ordered pair of versions, for example consecutive entries of a version list, and the
 * constructor refuses to build a pair unless the first version is strictly lower than the second.
 */
package obritix.javautils.versionutils;

/**
 * consecutive version numbers
 */
public final class VersionNumberTransition {

    private final VersionNumber fromVersion;
    private final VersionNumber toVersion;

    /**
     * source version
     *
     * @return
     */
    public final VersionNumber getFromVersion() {
        return fromVersion;
    }

    /**
     * resulting version
     *
     * @return
     */
    public final VersionNumber getToVersion() {
        return toVersion;
    }

    @Override
    public String toString() {
        String fromTxt = fromVersion.toString();
        String toTxt = toVersion.toString();
        return "[" + fromTxt + " -> " + toTxt + "]";
    }

    /**
     * create transition pair
     *
     * @param fromVersion
     * @param toVersion
     */
    public VersionNumberTransition(VersionNumber fromVersion,
            VersionNumber toVersion) {
        // Both fields are assigned before the check because the error message built by toString
        // reads them.
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        // Equal or descending pairs fail, so 1.0.2 -> 1.0.2 or 1.0.3 -> 1.0.2 throws; a null
        // toVersion makes compareTo throw instead.
        boolean isOnError = fromVersion.compareTo(toVersion) >= 0;
        if (isOnError) {
            final String err = "Bad transition formed: " + toString();
            throw new IllegalArgumentException(err);
        }
    }

}
