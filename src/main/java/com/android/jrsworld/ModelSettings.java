/*
 * Holds the fixed text of one list row; the adapter also uses that text to choose a screen.
 */
package com.android.jrsworld;

/**
 * One row of the menu and About lists.
 */
public class ModelSettings {
    private final String name;

    public ModelSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
