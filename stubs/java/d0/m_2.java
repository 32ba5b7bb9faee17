/** Stand-in for AndroidX's FragmentActivity (obfuscated as d0.m_2): owns a fragment manager that follows its lifecycle. */
package d0;

import android.app.Activity;

public class m_2 extends Activity {
    private A_2 fragments;

    /** getSupportFragmentManager. */
    public A_2 E() {
        if (this.fragments == null) {
            this.fragments = new A_2(this);
        }
        return this.fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        E().dispatchResume();
    }

    @Override
    protected void onPause() {
        E().dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        E().dispatchDestroy();
        super.onDestroy();
    }
}
