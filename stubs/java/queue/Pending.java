/** Stand-in for data-transport's Encoding: the name of an event payload's encoding. */
package queue;

public final class Pending {
    public final String name;

    public Pending(String name) {
        this.name = name;
    }
}
