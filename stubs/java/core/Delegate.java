/** Stand-in for DataStore: intercept = updateData(transform, continuation), getExtras = getData(). */
package core;

import app.flow.Flow;
import chains.Chain;
import function.Function2;

public interface Delegate {
    Object intercept(Function2 transform, Chain continuation);

    Flow getExtras();
}
