// Stand-in for the Chartboost SDK (com.chartboost.sdk.Libraries): log levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE, ALL
    }
}
