/*
 * Exercises HomeActivity end to end against the backend server. It covers which plans open
 * RenewActivity and how the server list fills the labels and the two segments of the location
 * sheet. It also checks how the connect button drives VPN profile 1 through
 * VpnProfileControlActivity, how the service's state and usage are shown, and how often the share
 * prompt appears. Tests that don't check the prompt store dontShow first, and signIn always comes
 * before activePlan because the login reply writes the plan dates too.
 */
package com.android.jrsworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.R;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

/** HomeActivity: plan check, server list, change location, connect, VPN state, review prompt. */
public class HomeTest extends AppHarness {

    /**
     * Launched fresh on each call through setup(), so onCreate, onStart and onResume have all run.
     */
    private HomeActivity home() {
        return launch(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    private VpnProfile profileOne() {
        // The id the home screen writes each chosen server into; null until it has been created.
        return new VpnProfileDataSource(app).open().getVpnProfile(1);
    }

    /** Runs the control activity the way the home screen started it. */
    private void runControl() {
        // When no control start was queued this is null, and the test fails at getAction.
        Intent control = started(VpnProfileControlActivity.class);
        assertEquals(VpnProfileControlActivity.START_PROFILE, control.getAction());
        assertEquals(profileOne().getUUID().toString(),
                control.getStringExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID));
        launch(VpnProfileControlActivity.class, control);
    }

    @Test
    public void endedOrUnreadablePlanOpensRenewAndConnectOpensItAgain() {
        // Each pair is expiry, then current date: both unset, an expiry of "None", equal stamps,
        // and text that isn't a date. All of them must count as ended.
        String[][] plans = {{"", ""}, {"None", ""}, {"2026-01-01 00:00:00", "2026-01-01 00:00:00"}, {"soon", "now"}};
        for (String[] plan : plans) {
            Prefs.savePref(app, plan[0], "expireDate");
            Prefs.savePref(app, plan[1], "currentDate");
            HomeActivity home = home();
            // plan[0] is the failure message, naming the expiry that didn't open Renew.
            assertNotNull(plan[0], started(RenewActivity.class));
            home.findViewById(R.id.btnLogin).performClick();
            // The connect button checks the plan again and opens Renew once more, never the
            // control activity.
            assertNotNull(started(RenewActivity.class));
            assertNull(started(VpnProfileControlActivity.class));
        }
    }

    @Test
    public void serversFillTheLabelsAndAChosenRowRestartsTheVpn() {
        // Keeps the share prompt away so it can't join the queue of started activities in the
        // middle of the test.
        Prefs.savePref(app, "true", "dontShow");
        signIn();
        // Comes after signIn, since the login reply stored its own plan dates.
        activePlan();
        HomeActivity home = home();
        // The first server fills the location, IP and ping labels asynchronously, hence the waits.
        // The location label has a hyphen, unlike the profile name below.
        waitUntil(() -> text(home, R.id.locationLable).equals("United-States"));
        assertEquals("us-ny.gateway.example", profileOne().getGateway());
        assertEquals("United States", profileOne().getName());
        waitUntil(() -> text(home, R.id.ipLabel).equals("IP: 127.0.0.1"));
        // Any whole number passes, since the ping time itself varies.
        waitUntil(() -> text(home, R.id.pingLable).matches("\\d+"));

        home.findViewById(R.id.changeLocation).performClick();
        RecyclerView list = home.findViewById(R.id.btm_recyclerview_left);
        // segTwo switches the same left list to the streaming servers: two rows, each naming its
        // service.
        home.findViewById(R.id.segTwo).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        View streaming = row(list, 1);
        assertEquals("France", ((TextView) streaming.findViewById(R.id.country_name)).getText().toString());
        assertEquals("Prime Video", ((TextView) streaming.findViewById(R.id.streamingService)).getText().toString());

        home.findViewById(R.id.segOne).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        // Plain servers hide the streaming label rather than leave it empty.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.streamingService).getVisibility());
        row(list, 2).performClick();
        assertEquals("Japan", text(home, R.id.locationLable));
        assertEquals("Japan", Prefs.getPref(app, "servername"));
        assertEquals("jp-tyo.gateway.example", profileOne().getGateway());
        // Choosing stores the server and rewrites profile 1 at once, but the restart has not
        // started yet.
        assertNull(started(VpnProfileControlActivity.class));

        // One simulated second lets the delayed restart run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runControl();
        idle();
        assertEquals(VpnStateService.State.CONNECTED, service.getState());
        // The service now runs the rewritten profile, with Japan's gateway.
        assertEquals("jp-tyo.gateway.example", service.getProfile().getGateway());

        home.findViewById(R.id.segTwo).performClick();
        // Switching segment and choosing again rewrites the same profile, now with France's
        // gateway.
        row(list, 1).performClick();
        assertEquals("France", text(home, R.id.locationLable));
        assertEquals("fr-par.gateway.example", profileOne().getGateway());
    }

    @Test
    public void connectStartsProfileOneAndTheStateReachesTheLabels() {
        Prefs.savePref(app, "true", "dontShow");
        activePlan();
        HomeActivity home = home();
        // Before sign-in no server is known, so the button only shows a toast.
        home.findViewById(R.id.btnLogin).performClick();
        assertEquals("Choose Destination", ShadowToast.getTextOfLatestToast());
        assertNull(started(VpnProfileControlActivity.class));

        signIn();
        activePlan();
        // Built through a controller so the test can later pause, stop, restart and resume this
        // same screen.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = screen.get();
        // The button needs profile 1, which exists only once the server list has loaded.
        waitUntil(() -> profileOne() != null);
        home.findViewById(R.id.btnLogin).performClick();
        runControl();
        assertEquals("DISCONNECT", text(home, R.id.btnLogin));
        assertEquals("ON", text(home, R.id.vpnStatus));
        // Connected shows DISCONNECT, ON and the orange colour; connecting, further below, shows
        // red.
        assertEquals(ContextCompat.getColor(app, R.color.orange_color),
                ((TextView) home.findViewById(R.id.vpnStatus)).getCurrentTextColor());

        // Usage is what the counters moved since the baseline the connect button stored.
        long[][] usage = {{700, 0}, {5000, 0}, {3 * 1024 * 1024, 1024}};
        String[][] shown = {{"700", "bytes"}, {"5", "kb"}, {"3", "mb"}};
        for (int i = 0; i < usage.length; i++) {
            // Baselines are stored as -1 minus the amount. After 5 simulated seconds the labels
            // must show 700 bytes, then 5 kb, then 3 mb, the third with 1024 bytes of upload on
            // top.
            Prefs.savePref(app, (-1 - usage[i][0]) + "", "download");
            Prefs.savePref(app, (-1 - usage[i][1]) + "", "upload");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(shown[i][0], text(home, R.id.usageLabel));
            assertEquals(shown[i][1], text(home, R.id.usageLabel1));
        }

        // No usage loop runs while the screen is stopped, and one runs after each return.
        int[] refreshes = {0};
        ((TextView) home.findViewById(R.id.usageLabel1)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Counts every setText on the unit label, one per usage refresh.
                refreshes[0]++;
            }
        });
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A stopped screen schedules nothing, so five seconds pass with no refresh.
        assertEquals(0, refreshes[0]);
        // Two full rounds of stop and return. If each resume added a loop that the stop didn't
        // remove, more than one refresh would land in the next five seconds.
        screen.restart().resume().pause().stop().restart().resume();
        refreshes[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, refreshes[0]);

        // While connected the button disconnects instead of starting the profile again.
        home.findViewById(R.id.btnLogin).performClick();
        assertNull(started(VpnProfileControlActivity.class));
        assertEquals("DISCONNECTING", text(home, R.id.btnLogin));
        // idle lets the service report the disconnect, and usage then resets to 00.
        idle();
        assertEquals("CONNECT", text(home, R.id.btnLogin));
        assertEquals("OFF", text(home, R.id.vpnStatus));
        assertEquals("00", text(home, R.id.usageLabel));
        // A connect started outside the screen still turns the button to CONNECTING and the status
        // red.
        service.connect(profileOne());
        assertEquals("CONNECTING", text(home, R.id.btnLogin));
        assertEquals(ContextCompat.getColor(app, R.color.red_color),
                ((TextView) home.findViewById(R.id.vpnStatus)).getCurrentTextColor());
    }

    @Test
    public void reviewPromptOpensShareUntilDontShowIsStored() {
        signIn();
        activePlan();
        HomeActivity home = home();
        waitUntil(() -> profileOne() != null);
        // Over 40 cycles of three 1-in-5 draws, missing the prompt by chance has probability
        // 0.8^120, about 2e-12.
        assertTrue(shareSeenWithin(home, 40));
        Prefs.savePref(app, "true", "dontShow");
        // With dontShow stored, the same 40 cycles must never open the prompt.
        assertFalse(shareSeenWithin(home, 40));
    }

    /** Connects and disconnects until the share prompt opens; three draws of 1 in 5 each time. */
    private boolean shareSeenWithin(HomeActivity home, int cycles) {
        for (int i = 0; i < cycles; i++) {
            // Each cycle connects, runs the control start, lets the state settle, disconnects
            // through the service and settles again.
            home.findViewById(R.id.btnLogin).performClick();
            runControl();
            idle();
            service.disconnect();
            idle();
            boolean seen = false;
            // Drains every start queued in this cycle, so the prompt is found wherever it sits
            // among them, and the next cycle begins with an empty queue.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                seen |= next.getComponent().getClassName().equals(ShareActivity.class.getName());
            }
            if (seen) {
                return true;
            }
        }
        return false;
    }
}
