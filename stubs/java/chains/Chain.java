/** Stand-in for kotlin.coroutines.Continuation as DataStore's updateData names it (chains.Chain); used as a type only. */
package chains;

public interface Chain {
}
