/*
 * Reads three theme attributes and the display density once, at construction, into final fields.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

import attr.AttrResolver;

/**
 * Theme attributes
 */
public final class ThemeAttributes {
    public final boolean enabled;
    public final int primaryValue;
    public final int secondaryValue;
    public final float density;

    public ThemeAttributes(Context context) {
        TypedValue enabledAttr = AttrResolver.resolve(context, R.attr.enabled);
        // enabled is true only for a resolved attribute of type 18, TypedValue.TYPE_INT_BOOLEAN,
        // whose data is nonzero.
        this.enabled = enabledAttr != null && enabledAttr.type == 18 && enabledAttr.data != 0;

        TypedValue primaryAttr = AttrResolver.resolve(context, R.attr.primaryValue);
        // An unresolved attribute yields 0, and a resolved one's data is used as is, whatever its
        // type.
        this.primaryValue = primaryAttr != null ? primaryAttr.data : 0;

        TypedValue secondaryAttr = AttrResolver.resolve(context, R.attr.secondaryValue);
        this.secondaryValue = secondaryAttr != null ? secondaryAttr.data : 0;

        this.density = context.getResources().getDisplayMetrics().density;
    }
}
