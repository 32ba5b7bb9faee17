/** Stand-in for Material's MaterialAttributes.resolve: the theme's value for an attribute, or null when the theme does not set it. */
package attr;

import android.content.Context;
import android.util.TypedValue;

public final class AttrResolver {
    public static TypedValue resolve(Context context, int attributeResId) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attributeResId, value, true) ? value : null;
    }
}
