/*
 * Sets the static Screen.settings, which must exist before the Screen reads it.
 */
package unnamed;

/**
 * Start-up before the splash: loads the saved settings for the Screen.
 */
public final class Bootstrap {
    public Bootstrap() {
        Screen.settings = new Settings();
    }
}
