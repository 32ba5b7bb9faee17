/** Stand-in for AndroidX's BackStackRecord (obfuscated as d0.a_2): a fragment transaction, applied on commit. */
package d0;

import java.util.ArrayList;

public class a_2 {
    public static final int OP_ADD = 1;
    public static final int OP_REPLACE = 2;
    final w_2 manager;
    final ArrayList<Object[]> ops = new ArrayList<>();
    boolean committed;

    public a_2(w_2 manager) {
        this.manager = manager;
    }

    /** doAddOp: queues an add (1) or replace (2) of the fragment in the container. */
    public void e(int containerViewId, g_2 fragment, String tag, int opcmd) {
        this.ops.add(new Object[]{containerViewId, fragment, opcmd});
    }

    /** commitInternal: applies the queued ops now (allowStateLoss changes nothing here); -1 as nothing joins the back stack. */
    public int d(boolean allowStateLoss) {
        if (this.committed) {
            throw new IllegalStateException("commit already called");
        }
        this.committed = true;
        for (Object[] op : this.ops) {
            int containerId = (Integer) op[0];
            if ((Integer) op[2] == OP_REPLACE) {
                this.manager.removeFrom(containerId);
            }
            this.manager.add(containerId, (g_2) op[1]);
        }
        return -1;
    }
}
