/** Stand-in for Firebase's ComponentFactory: creates a component from the container. */
package components;

public interface ComponentCreator {
    Object create(ComponentLookup lookup);
}
