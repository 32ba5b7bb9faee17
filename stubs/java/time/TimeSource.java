/** Stand-in for data-transport's Clock interface (getTime), as time.TimeSource. */
package time;

public interface TimeSource {
    long elapsedMillis();
}
