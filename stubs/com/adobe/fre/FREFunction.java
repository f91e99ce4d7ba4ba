package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREFunction (the runtime is not served): what ActionScript calls by name.
 */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
