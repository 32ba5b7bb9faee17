/** Stand-in for a GMS Task<String> (util.Supplier): isPresent = isSuccessful, get = getResult; set completes it. */
package util;

public final class Supplier {
    private volatile Object result;
    private volatile boolean present;

    public void set(Object value) {
        result = value;
        present = true;
    }

    public boolean isPresent() {
        return present;
    }

    public Object get() {
        if (!present) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }
}
