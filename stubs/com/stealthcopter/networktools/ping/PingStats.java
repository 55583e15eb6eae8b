/*
 * Stand-in for the network tools library's ping statistics: figures over one run of probes.
 */
package com.stealthcopter.networktools.ping;

public class PingStats {
    private boolean reached;
    private float minTimeTaken;

    /** Counts one probe's result into the run. */
    public void add(PingResult result) {
        if (result.isReachable) {
            minTimeTaken = reached ? Math.min(minTimeTaken, result.getTimeTaken()) : result.getTimeTaken();
            reached = true;
        }
    }

    /** The fastest reachable probe in milliseconds, 0 when none was reachable. */
    public float getMinTimeTaken() {
        return minTimeTaken;
    }
}
