package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREObject (the runtime is not served): a value handed back to ActionScript.
 * newObject makes one; getAsBool is how the host reads it back.
 */
public class FREObject {
    private final Object mValue;

    private FREObject(Object value) {
        mValue = value;
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public boolean getAsBool() {
        return (Boolean) mValue;
    }
}
