/*
 * A HashSet of action strings; FinishAwareActivity copies its entries into an IntentFilter.
 */
package camera;

import java.util.HashSet;

public final class ActionSet extends HashSet<String> {
}
