package util;

import java.lang.reflect.Method;

/** Reflective calls into optional add-ons: a missing target, method or failing call gives null. */
public final class Reflection {
    private Reflection() {
    }

    public static Method findMethod(Object target, String name, Class<?>... params) {
        try {
            return target.getClass().getMethod(name, params);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
