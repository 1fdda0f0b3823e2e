package obritix.javautils.versionutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for managing version numbers and dates.
 */
public class VersionUtils {

    /**
     * limit to existant versions list formation
     */
    public static final int MAX_VERSION_LIST = 500;

    /**
     * compare release versions for consistency. If not consistent, returns false
     *
     * @param r1 first version
     * @param r2 second version
     * @return
     */
    public static boolean areReleaseVersionsConsistent(ReleaseVersion r1, ReleaseVersion r2) {
        try {
            checkReleaseVersionsConsistency(r1, r2);
            return true;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }

    /**
     * compare release versions for consistency. Throws exception if not consistent
     *
     * @param r1 first version
     * @param r2 second version
     * @throws IllegalArgumentException if versions are not consistent
     */
    public static void checkReleaseVersionsConsistency(ReleaseVersion r1, ReleaseVersion r2) {
        if (r1 == null || r2 == null) {
            final String err = "Null releases detected!";
            throw new IllegalArgumentException(err);
        }
        r1.check();
        r2.check();
        if (!hasSameEntityPrefix(r1, r2)) {
            final String err = "Not equal prefix entities detected!";
            throw new IllegalArgumentException(err);
        }
        VersionDate d1 = r1.getVersionDate();
        VersionNumber n1 = r1.getVersionNumber();
        VersionDate d2 = r2.getVersionDate();
        VersionNumber n2 = r2.getVersionNumber();
        // Equal dates are accepted whatever the numbers; otherwise dates and numbers must move in
        // the same direction.
        int dateCompare = d1.compareTo(d2);
        if (dateCompare == 0) {
            // same dates
            return;
        }
        int numberCompare = n1.compareTo(n2);
        // Different dates with identical numbers are inconsistent.
        if (numberCompare == 0) {
            final String fmt = "Same version numbers with diferent dates! (%s & %s)";
            String err = String.format(fmt, r1, r2);
            throw new IllegalArgumentException(err);
        }
        if ((dateCompare > 0) && (numberCompare < 0)) {
            final String fmt = "Later date but lower version number! (%s & %s)";
            String err = String.format(fmt, r1, r2);
            throw new IllegalArgumentException(err);
        }
        if ((dateCompare < 0) && (numberCompare > 0)) {
            final String fmt = "Earlier date but greater version number! (%s & %s)";
            String err = String.format(fmt, r1, r2);
            throw new IllegalArgumentException(err);
        }
    }

    /**
     * list existant version numbers according to a specific finding method
     *
     * @param finder
     * @param fromVersion
     * @param toVersion
     * @return
     * @throws IllegalStateException if list exceedes {@link #MAX_VERSION_LIST} elements
     */
    public final static List<VersionNumber> getExistantVersionsList(
            VersionNumberFinder finder,
            VersionNumber fromVersion,
            VersionNumber toVersion) {
        List<VersionNumber> list = new ArrayList<VersionNumber>();
        // Works on a copy so the caller's fromVersion is never advanced by add().
        VersionNumber version = fromVersion.clone();
        // avoid creating versions over max range
        while (version.isValid()) {
            // disallow versions over "toVersion" upper limit.
            boolean toVersionReached = version.compareTo(toVersion) > 0;
            if (toVersionReached) {
                break;
            }
            boolean isPresent = finder.hasVersionNumber(version);
            if (isPresent) {
                // Checked before adding, so the throw happens on the first accepted version once
                // the list already holds MAX_VERSION_LIST entries.
                boolean tooMuch = list.size() >= MAX_VERSION_LIST;
                if (tooMuch) {
                    // limit the number of listed revisions
                    final String fmt = "Max of versions (%d) transitions reached for %s!";
                    String err = String.format(fmt, MAX_VERSION_LIST, version);
                    throw new IllegalStateException(err);
                }
                // include the current version in the list
                VersionNumber newVersion = version.clone();
                // Stored entries are frozen copies, so later add() calls on the scanning version
                // do not change them.
                newVersion.freeze();
                list.add(newVersion);
            }
            // test another version number
            version.add();
        }
        return list;
    }

    /**
     * create "transition" pairs from a version list.
     *
     * @param versionsList
     * @return
     */
    public final static List<VersionNumberTransition> getTransitionPairsList(List<VersionNumber> versionsList) {
        List<VersionNumberTransition> list = new ArrayList<VersionNumberTransition>();
        if (versionsList == null) {
            return list;
        }
        final int size = versionsList.size();
        // Fewer than two versions cannot form a pair, so an empty list is returned.
        if (size < 2) {
            return list;
        }
        for (int i = 0; i < size - 1; i++) {
            VersionNumber fromVersion = versionsList.get(i);
            VersionNumber toVersion = versionsList.get(i + 1);
            // Each adjacent pair must be strictly ascending or the transition constructor throws;
            // a list from getExistantVersionsList meets this.
            VersionNumberTransition pair = new VersionNumberTransition(fromVersion, toVersion);
            list.add(pair);
        }
        return list;
    }

    /**
     * compare entity prefixes between releases
     *
     * @param r1 first object
     * @param r2 second object
     * @return <code>true</code> if have same entity prefix
     */
    public static boolean hasSameEntityPrefix(ReleaseVersion r1, ReleaseVersion r2) {
        String e1 = r1.getEntityPrefix();
        String e2 = r2.getEntityPrefix();
        // Requires a non-null prefix from r1; the comparison is exact and case-sensitive.
        return e1.equals(e2);
    }
}
