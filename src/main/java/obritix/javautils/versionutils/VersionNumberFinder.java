package obritix.javautils.versionutils;

/**
 * Interface to define algorithms for accepting 
 * version numbers in some scanning algorithm.
 */
public interface VersionNumberFinder {

    /**
     * check for version number
     * @param version
     * @return <code>true</code> to accept
     */
    boolean hasVersionNumber(VersionNumber version);

}
