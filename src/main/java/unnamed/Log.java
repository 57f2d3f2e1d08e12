/*
 * Static logging helpers that print one line per call to standard output: the level, a space, the
 * message and, when a Throwable is given, a space and its string form. Every level always prints,
 * because nothing filters by level.
 */
package unnamed;

public final class Log {
    private Log() {
    }

    public static void debug(String message) {
        print("DEBUG", message, null);
    }

    public static void info(String message) {
        print("INFO", message, null);
    }

    public static void warn(String message) {
        print("WARN", message, null);
    }

    public static void warn(String message, Throwable error) {
        print("WARN", message, error);
    }

    public static void error(String message, Throwable error) {
        print("ERROR", message, error);
    }

    private static void print(String level, String message, Throwable error) {
        System.out.println(level + " " + message + (error == null ? "" : " " + error));
    }
}
