/*
 * Holds the shared log tag Job as a mutable public static field.
 */
package app.log;

public final class JobTag {
    public static String TAG = "Job";
}
