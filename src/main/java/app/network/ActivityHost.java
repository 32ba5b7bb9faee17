package app.network;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.gms.internal.vision.v0_2;

import java.util.Set;

import org.json.JSONObject;

import inject.Provider;

public abstract class ActivityHost {

    public abstract String decodeString(byte[] data, int start, int end) throws v0_2;

    public abstract void applyFont(Typeface typeface, boolean isBold);

    public abstract boolean isActive();

    public abstract Object handleActivityResult(int requestCode, Intent data);

    public abstract void writeBytes(byte[] bytes, int offset, int length);

    public abstract int writeNamedBytes(String name, byte[] data, int offset, int length);

    public abstract int readBytes(byte[] buffer, int offset, int length);

    public abstract void reportError(Exception error);

    public abstract int readChunk(byte[] buffer, int offset, int length);

    /**
     * Returns the error described by the JSON object, or null if there is none.
     */
    public abstract Exception parseError(JSONObject json);

    /**
     * Returns the provider registered for the given class, or null.
     */
    public abstract Provider findProvider(Class type);

    public abstract View findViewById(int viewId);

    /**
     * Returns the provider for the given type.
     */
    public abstract Provider getProvider(Class type);

    public abstract void setOrientation(int orientation);

    /**
     * Retrieves the optional dependency instance, or {@code null}.
     */
    public Object getInstance(Class type) {
        // Returns null when no provider is registered; otherwise whatever the provider's get()
        // returns.
        Provider provider = findProvider(type);
        return provider == null ? null : provider.get();
    }

    /**
     * Returns the set provided for the given type.
     */
    public Set getInstances(Class type) {
        // Unlike getInstance, a missing provider throws NullPointerException here, and a value
        // that is not a Set throws ClassCastException on the cast.
        Object instance = getProvider(type).get();
        return (Set) instance;
    }
}
