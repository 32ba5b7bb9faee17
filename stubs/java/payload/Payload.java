/** Stand-in for the CCT BatchedLogRequest: the log requests of one upload (each a map of JSON fields). */
package payload;

import java.util.List;

public final class Payload {
    public final List<?> logRequests;

    public Payload(List<?> logRequests) {
        this.logRequests = logRequests;
    }
}
