/** 
 * This code defines the library version.
 */
public class patchgenver {
    /**
     * Suffix appended to both native library file names.
     */
    public static final String libver = "19";
}
