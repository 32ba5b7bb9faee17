/** Stand-in for the CCT backend's data encoder holder: settings are the JSON writer's settings. */
package core;

public final class Config {
    public final Object settings;

    public Config(Object settings) {
        this.settings = settings;
    }
}
