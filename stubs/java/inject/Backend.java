/** Stand-in for Dagger's Factory: a provider that builds its object. */
package inject;

public interface Backend extends Provider {
}
