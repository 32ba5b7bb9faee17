/*
 * Steps SelectImplementation through states set directly with its stateUpdater and checks what
 * tryRegister and trySelect return and leave behind. A fresh instance gathers clauses in a list,
 * while the completed, cancelled, marker and unknown states are forced through the updater instead
 * of being reached by a real select.
 */
package select;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class SelectImplementationTest {
    private static Object state(SelectImplementation<?> select) {
        return SelectImplementation.stateUpdater.get(select);
    }

    @Test(timeout = 10000)
    public void registrationCancellationAndCompletion() {
        SelectImplementation<Object> select = new SelectImplementation<>();
        // While the state is a list, tryRegister returns 1 and appends the clause.
        assertEquals(1, select.tryRegister("a"));
        assertEquals(1, select.tryRegister("b"));
        assertEquals(List.of("a", "b"), state(select));
        // trySelect on a list state returns false but still appends its clause.
        assertFalse(select.trySelect("c", null));
        assertEquals(List.of("a", "b", "c"), state(select));
        select.d(null);
        assertSame(SelectStates.stateCancelled, state(select));
        // With the state at stateCancelled, tryRegister returns 2.
        assertEquals(2, select.tryRegister("d"));

        SelectImplementation<Object> completed = new SelectImplementation<>();
        SelectImplementation.stateUpdater.set(completed, SelectStates.stateCompleted);
        // stateCompleted gives 3, and so does a CancelledMarker below.
        assertEquals(3, completed.tryRegister("a"));
        completed.d(new Exception());
        assertSame(SelectStates.stateCompleted, state(completed));
        SelectImplementation.stateUpdater.set(completed, completed.new CancelledMarker());
        assertEquals(3, completed.tryRegister("a"));
        SelectImplementation.stateUpdater.set(completed, "odd");
        // Any other state object raises IllegalStateException with the object in its message.
        assertEquals("Unexpected state: odd", assertThrows(IllegalStateException.class, () -> completed.tryRegister("a")).getMessage());

        SelectImplementation<Object> waiting = new SelectImplementation<>();
        // With an anonymous U3.f_2 as the state, trySelect succeeds once and leaves
        // stateCompleted, so a second call fails.
        SelectImplementation.stateUpdater.set(waiting, new U3.f_2() { });
        assertTrue(waiting.trySelect("a", null));
        assertSame(SelectStates.stateCompleted, state(waiting));
        assertFalse(waiting.trySelect("b", null));

        SelectImplementation<Object> handler = new SelectImplementation<>();
        assertSame(kotlin.Unit.INSTANCE, handler.l(new Exception()));
        assertSame(SelectStates.stateCancelled, state(handler));
    }
}
