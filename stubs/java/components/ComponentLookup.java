/** Stand-in for Firebase's ComponentContainer: the component registered for a type. */
package components;

public interface ComponentLookup {
    <T> T get(Class<T> type);
}
