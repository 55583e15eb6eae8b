/*
 * Exercises HomeOldActivity on its own. A missing plan sends it to RenewActivity, and a chosen
 * server is stored into VPN profile 1 and restarts the connection. Touching a list in the two-list
 * location sheet moves nested scrolling to that list, and MyBounceInterpolator's curve is checked
 * by its numbers.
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
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.R;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

/** HomeOldActivity, launched directly. */
public class HomeOldTest extends AppHarness {

    private HomeOldActivity oldHome() {
        return launch(HomeOldActivity.class, new Intent(app, HomeOldActivity.class));
    }

    @Test
    public void noPlanFinishesIntoRenew() {
        // No plan is stored in this test, so the screen finishes itself at once.
        HomeOldActivity home = oldHome();
        assertTrue(home.isFinishing());
        Intent renew = started(RenewActivity.class);
        // The flag is checked so RenewActivity starts in a cleared task rather than landing on top
        // of the finished home screen.
        assertTrue((renew.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void chosenServerIsStoredAndRestartsTheVpn() {
        activePlan();
        HomeOldActivity home = oldHome();
        // With no stored server, the screen shows this toast on start.
        assertEquals("No server selected", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.icMenu).performClick();
        assertNotNull(started(Menu.class));
        home.findViewById(R.id.layoutSwitch).performClick();
        // With nothing chosen, the switch only asks for a destination and starts nothing.
        assertEquals("Choose Destination", ShadowToast.getTextOfLatestToast());

        // change_location is called with a null View, so it must not use its argument.
        home.change_location(null);
        RecyclerView list = home.findViewById(R.id.btm_recyclerview_left);
        // Germany's code has no flag of its own; it and the rows after it are still listed.
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // Row 2 is Japan in the list the backend serves; row() binds it fresh and the click runs
        // the adapter's listener.
        row(list, 2).performClick();
        assertEquals("Japan,Tokyo", text(home, R.id.txtSelectedCountry));
        // Nothing starts until the main looper's clock moves. One simulated second is enough for
        // the profile write and the control start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VpnProfile profile = new VpnProfileDataSource(app).open().getVpnProfile(1);
        assertEquals("jp-tyo.gateway.example", profile.getGateway());
        Intent control = started(VpnProfileControlActivity.class);
        assertEquals(profile.getUUID().toString(), control.getStringExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID));
        // Launching the control activity as the device would connects the service, and the home
        // screen hears of it through its binding.
        launch(VpnProfileControlActivity.class, control);
        assertEquals(VpnStateService.State.CONNECTED, service.getState());
        assertEquals("Disconnect", text(home, R.id.txtConnectionStatus));
        // While connected, the switch carries no bounce animation; it comes back after
        // disconnecting, as checked below.
        assertNull(home.findViewById(R.id.layoutSwitch).getAnimation());

        // The next start shows the stored choice. While connected the switch disconnects, and then
        // it starts profile 1.
        home = oldHome();
        assertEquals("Japan,Tokyo", text(home, R.id.txtSelectedCountry));
        home.findViewById(R.id.layoutSwitch).performClick();
        // A click while connected starts no control activity and disconnects through the bound
        // service instead.
        assertNull(started(VpnProfileControlActivity.class));
        assertEquals("Disconnecting...", text(home, R.id.txtConnectionStatus));
        // idle lets the state change from the disconnect reach the screen.
        idle();
        assertEquals("Connect", text(home, R.id.txtConnectionStatus));
        assertTrue(home.findViewById(R.id.layoutSwitch).getAnimation().getInterpolator() instanceof MyBounceInterpolator);
        home.findViewById(R.id.layoutSwitch).performClick();
        assertNotNull(started(VpnProfileControlActivity.class));
        // Calling connect on the service directly shows that the screen follows the service's
        // state, not only its own clicks.
        service.connect(profile);
        assertEquals("Connecting...", text(home, R.id.txtConnectionStatus));
    }

    @Test
    public void touchedListTakesNestedScrollingEvenOnARow() {
        activePlan();
        HomeOldActivity home = oldHome();
        home.change_location(null);
        RecyclerView left = home.findViewById(R.id.btm_recyclerview_left);
        RecyclerView right = home.findViewById(R.id.btm_recyclerview_right);
        waitUntil(() -> left.getChildCount() > 0);
        // A down event lands on the right list first, so the left one has to take nested scrolling
        // back from it.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View row = left.getChildAt(0);
        // Down on the first row, 5 px inside its corner; the touch listener sees this before the
        // row does.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        assertTrue(left.isNestedScrollingEnabled());
        assertFalse(right.isNestedScrollingEnabled());
        // The row still gets its tap.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        idle();
        // Row 0 of the left list is the first server, and its selection shows the down event was
        // not intercepted.
        assertEquals("United States,New York", text(home, R.id.txtSelectedCountry));
    }

    @Test
    public void bounceOvershootsAndSettlesAtOne() {
        // With amplitude 0.2 and frequency 20, cos(20t) first reaches -1 at t ≈ 0.157. There
        // exp(-0.785) ≈ 0.456 gives about 1.456, so the scan up to 0.3 passes the peak.
        MyBounceInterpolator bounce = new MyBounceInterpolator(0.2, 20);
        float highest = 0;
        for (float t = 0; t <= 0.3f; t += 0.01f) {
            highest = Math.max(highest, bounce.getInterpolation(t));
        }
        // At t = 0 the curve is 1 - 1·1 = 0. At t = 1, exp(-5) ≈ 0.0067 keeps it within 0.01 of 1.
        assertEquals(0, bounce.getInterpolation(0), 1e-6);
        assertTrue(highest > 1.2f);
        assertEquals(1, bounce.getInterpolation(1), 0.01);
    }
}
