/** Stand-in for data-transport's WallTimeClock: wall-clock milliseconds. */
package time;

public final class Clock implements TimeSource {
    @Override
    public long elapsedMillis() {
        return System.currentTimeMillis();
    }
}
