// Stand-in for the Metaps SDK (net.metaps.sdk): the reward receiver type passed to initialize.
package net.metaps.sdk;

public interface Receiver {
}
