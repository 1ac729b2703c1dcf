/*
 * Sink for tagged log messages; implementations decide where they go.
 */
package unnamed;

public interface Logger {
    void log(String tag, String msg);
}
