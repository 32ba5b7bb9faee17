/** Stand-in for AndroidX's FragmentManagerImpl (obfuscated as d0.A_2), the manager FragmentActivity hands out. */
package d0;

public class A_2 extends w_2 {
    A_2(m_2 host) {
        super(host);
    }
}
