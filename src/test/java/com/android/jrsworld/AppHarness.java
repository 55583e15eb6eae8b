/*
 * Base class for the Robolectric tests. It runs one backend server per test run and tees its
 * console output into a buffer so one-time codes can be read back. For each test it wires in a
 * real VpnStateService as the binder for its bind intent. The static helpers run the main looper,
 * read started intents, text and list rows. signIn goes through LoginActivity against the backend,
 * and tests call it before activePlan because the login reply writes the plan dates too.
 */
package com.android.jrsworld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.R;
import org.strongswan.android.logic.VpnStateService;

import backend.BackendServer;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, with the state service's
 * binder handed to every screen that binds it, as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static BackendServer backend;
    /** What the backend stand-in printed, where the one-time codes appear. */
    static ByteArrayOutputStream printed;

    protected Application app;
    protected VpnStateService service;

    /** One backend for the whole run; its threads end with the JVM. */
    @BeforeClass
    public static void startBackend() {
        // Taken before the check; it matters only on the first call, while System.out is still the
        // real console.
        final PrintStream console = System.out;
        // Static state outlives a single test class, so later classes reuse the server and buffer
        // instead of starting a second one.
        if (printed != null) {
            return;
        }
        printed = new ByteArrayOutputStream();
        // Every byte goes both to the console and into printed, with autoflush on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        backend = BackendServer.start(0);
        // From here on every RequestHandler call is rewritten to this server's base URL, whatever
        // host the app code names.
        System.setProperty(RequestHandler.BASE_URL_PROPERTY, backend.baseUrl());
    }

    @Before
    public void bindHost() {
        app = RuntimeEnvironment.getApplication();
        // Lottie tasks now run on the calling thread, so animations load during setup with no
        // executor left to wait for.
        LottieTask.EXECUTOR = Runnable::run;
        service = Robolectric.setupService(VpnStateService.class);
        Intent intent = new Intent(app, VpnStateService.class);
        // bindService calls for this intent now get the service's own binder, so screens talk to
        // the same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VpnStateService.class), service.onBind(intent));
    }

    /** Runs the main looper, where the AsyncTasks post their results, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // Fifteen seconds, the same as RequestHandler's connect and read timeouts.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets the AsyncTask's background thread and the server make progress
                // between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of the given class, skipping others; null if there is none. */
    Intent started(Class<?> activity) {
        Intent intent;
        // Reads consume the queue: intents skipped while looking are gone, so call this in the
        // order the screens were started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Binds row `position` of the list the way the list itself does and returns the row view. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is assumed. The holder is a fresh one, not the one the list laid out, so a
        // click on it runs the adapter's bound listener without any layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.item_container);
    }

    /** The code the backend printed for this otpId. */
    static String printedCode(String otpId) {
        // Matches four digits after the otpId. The loop keeps the last match, so after repeated
        // logins the newest code wins; null means none was printed.
        Matcher m = Pattern.compile("OTP for otpId " + Pattern.quote(otpId) + ": (\\d{4})").matcher(printed.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Accepts the policy and signs in through LoginActivity, which stores the session. */
    void signIn() {
        // Without accept, LoginActivity would redirect to Policy and there would be no form.
        Prefs.savePref(app, "true", "accept");
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.etEmail)).setText("user@mail.example");
        login.findViewById(R.id.btnContinue).performClick();
        // otpId is written only on a status 1 reply, so a failed login ends in the waitUntil
        // timeout.
        waitUntil(() -> !Prefs.getPref(app, "otpId").isEmpty());
    }

    /** A plan that ends after the stored current date. */
    void activePlan() {
        // Overwrites what the login reply stored: the expiry is later than the current date, so
        // the home screens treat the plan as running. The two stamps differ in format, one with a
        // fraction of a second.
        Prefs.savePref(app, "2030-01-01 00:00:00.0", "expireDate");
        Prefs.savePref(app, "2026-12-01 00:00:00", "currentDate");
    }
}
