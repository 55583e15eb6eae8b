/*
 * Stand-in for the network tools library's ping result: the outcome of one probe.
 */
package com.stealthcopter.networktools.ping;

public class PingResult {
    public final boolean isReachable;
    private final float timeTaken;

    public PingResult(boolean isReachable, float timeTaken) {
        this.isReachable = isReachable;
        this.timeTaken = timeTaken;
    }

    /** How long the probe took, in milliseconds. */
    public float getTimeTaken() {
        return timeTaken;
    }
}
