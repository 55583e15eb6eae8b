/*
 * Maps animation time t to 1 minus exp(-t/amplitude) times cos(frequency·t). With amplitude 0.2
 * and frequency 20 that gives 0 at t = 0, a peak near 1.456 at t ≈ 0.157, and within 0.01 of 1 by
 * t = 1.
 */
package com.android.jrsworld;

import android.view.animation.Interpolator;

/**
 * Overshoots 1 and bounces around it, the bounce dying out over time. A larger amplitude makes it
 * die out more slowly, a larger frequency makes more bounces.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / mAmplitude) * Math.cos(mFrequency * time));
    }
}
