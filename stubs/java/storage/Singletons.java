/** Stand-in for data-transport's EventStoreModule_StoreConfigFactory: Holder.INSTANCE.get() gives the default store config. */
package storage;

public final class Singletons {
    public static final class Holder {
        public static final Holder INSTANCE = new Holder();

        public Registry get() {
            return Registry.DEFAULT;
        }
    }
}
