/*
 * Launches LoginActivity as a launcher tap would and follows each screen that finishes during
 * setup to the Activity it started. It then prints the class of the screen left open and every
 * visible, non-empty text in its view tree.
 */
package com.android.jrsworld;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

/**
 * The README's start command: starts the backend stand-in on this machine, points the app at it,
 * launches the launcher as the device would and prints the screen that opened and its texts.
 * It runs only when named (mvn test -Dtest=StartApp).
 */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LoginActivity.class)).setup().get();
        Intent next;
        // A screen that finishes at once hands over to the one it started.
        while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The Intent must name an explicit component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that isn't visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Editable fields are TextViews too, so their contents are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
