/** Stand-in for AndroidX's AppCompatActivity (obfuscated as j.c_2): a FragmentActivity; nothing of AppCompat is used. */
package j;

import d0.m_2;

public class c_2 extends m_2 {
}
