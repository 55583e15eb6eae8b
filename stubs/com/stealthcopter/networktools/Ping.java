/*
 * Stand-in for the network tools library's ping: probes a host with InetAddress.isReachable
 * (ICMP echo where the platform allows it, else a TCP echo-port connect) and times each probe.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {
    /** Told about each probe of a run, then about the whole run, or about an error. */
    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String mAddress;
    private int mTimeOutMillis = 1000;
    private int mTimes = 1;

    private Ping(String address) {
        mAddress = address;
    }

    /** Starts building a ping of the given host name or IP literal. */
    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    /** Timeout of each probe. */
    public Ping setTimeOutMillis(int timeOutMillis) {
        mTimeOutMillis = timeOutMillis;
        return this;
    }

    /** Number of probes in a run of doPing(PingListener). */
    public Ping setTimes(int times) {
        // In this stub, zero or a negative count runs no probes and goes straight to onFinished.
        // The library instead pings until cancelled on zero and throws IllegalArgumentException on
        // a negative count.
        mTimes = times;
        return this;
    }

    /** One probe, on the calling thread. Throws UnknownHostException when the name won't resolve. */
    public PingResult doPing() throws UnknownHostException {
        return probe(InetAddress.getByName(mAddress));
    }

    /**
     * Runs the probes one after another on a new thread, calling the listener from that thread:
     * onResult for each, then onFinished; onError (and nothing more) if resolving fails.
     */
    public Ping doPing(final PingListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(mAddress);
                    PingStats stats = new PingStats();
                    for (int i = 0; i < mTimes; i++) {
                        PingResult result = probe(address);
                        stats.add(result);
                        listener.onResult(result);
                    }
                    listener.onFinished(stats);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }, "Ping " + mAddress);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Times one isReachable call; an I/O error counts as an unreachable probe. */
    private PingResult probe(InetAddress address) {
        long start = System.nanoTime();
        boolean reachable;
        try {
            // This stub tries only isReachable; the library first runs the system ping binary.
            reachable = address.isReachable(mTimeOutMillis);
        } catch (IOException e) {
            reachable = false;
        }
        float millis = (System.nanoTime() - start) / 1_000_000f;
        return new PingResult(reachable, millis);
    }
}
