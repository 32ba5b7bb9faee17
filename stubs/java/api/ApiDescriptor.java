/** Stand-in for GMS's Api: a named client API. */
package api;

public final class ApiDescriptor {
    public final String name;

    public ApiDescriptor(String name) {
        this.name = name;
    }
}
