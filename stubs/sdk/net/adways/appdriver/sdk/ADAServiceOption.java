// Stand-in for the AppDriver SDK (net.adways.appdriver.sdk): setup options.
package net.adways.appdriver.sdk;

public class ADAServiceOption {
    public int mode;
    public int refreshTime;
}
