/** Stand-in for data-transport's EventStoreConfig; DEFAULT is the config the store module provides. */
package storage;

public final class Registry {
    public static final Registry DEFAULT = new Registry();
}
