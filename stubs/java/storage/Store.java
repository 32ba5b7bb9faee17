/** Stand-in for data-transport's SchemaManager; used as a type only. */
package storage;

public class Store {
}
