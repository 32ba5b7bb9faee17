/** Stand-in for javax.inject.Provider / Firebase's Provider. */
package inject;

public interface Provider {
    Object get();
}
