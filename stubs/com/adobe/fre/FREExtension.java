package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREExtension (the runtime is not served): the members that the extension
 * implements. The runtime calls initialize, then createContext, then dispose when it unloads the extension.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
