/*
 * Three marker objects that SelectImplementation compares its state field against: registering,
 * completed and cancelled, each built with 5 and a label.
 */
package select;

import app.transport.TransportBackendHelper;

public final class SelectStates {
    public static final TransportBackendHelper stateReg = new TransportBackendHelper(5, "STATE_REG");
    public static final TransportBackendHelper stateCompleted = new TransportBackendHelper(5, "STATE_COMPLETED");
    public static final TransportBackendHelper stateCancelled = new TransportBackendHelper(5, "STATE_CANCELLED");
}
