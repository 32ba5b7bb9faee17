/** Stand-in for Kotlin's Ref.ObjectRef: a variable captured by a lambda. */
package ref;

public final class ObjectRef {
    public Object value;
}
