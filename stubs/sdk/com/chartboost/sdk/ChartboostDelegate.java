// Stand-in for the Chartboost SDK (com.chartboost.sdk): the delegate that would receive ad events.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
