/*
 * Contract for logging a plain message, or an error message together with its exception.
 */
package app.log;

public interface Logger {
    void logMessage(String message);
    void logError(String message, Throwable ex);
}
