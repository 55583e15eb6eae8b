package com.android.jrsworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jrsworld.menu_items.About;
import com.android.jrsworld.menu_items.PrivacyPolicy;
import com.android.jrsworld.menu_items.Terms_condition;
import com.android.jrsworld.menu_items.WebViewA;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.R;

/** Menu, About, privacy, terms, website, redeem, renew and share screens. */
public class ScreensTest extends AppHarness {

    /**
     * Asks the adapter for that row's view and clicks the view itself, so only click listeners set
     * on the row views fire; an OnItemClickListener set on the ListView would not be reached this
     * way.
     */
    private void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.settings_lists);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void menuAndAboutRowsOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.icMenu).performClick();
        Menu menu = launch(Menu.class, started(Menu.class));
        // The same Menu instance is tapped twice: row 0 must start Redeem and row 1 must start
        // About.
        tapRow(menu, 0);
        assertNotNull(started(RedeemActivity.class));
        tapRow(menu, 1);
        About about = launch(About.class, started(About.class));
        assertEquals("1.0.0", text(about, R.id.txtVersion));

        tapRow(about, 0);
        PrivacyPolicy privacy = launch(PrivacyPolicy.class, started(PrivacyPolicy.class));
        assertTrue(text(privacy, R.id.policy_text).contains("What we collect"));
        tapRow(about, 1);
        Terms_condition terms = launch(Terms_condition.class, started(Terms_condition.class));
        assertTrue(text(terms, R.id.policy_text).contains("By using ShieldVPN you agree"));
        tapRow(about, 2);
        Intent site = started(WebViewA.class);
        // The website row passes the address in the "url" extra, and WebViewA must load exactly
        // that string.
        assertEquals(app.getString(R.string.website_url), site.getStringExtra("url"));
        WebViewA web = launch(WebViewA.class, site);
        assertEquals("Visit Website", text(web, R.id.tvExVin));
        assertEquals(app.getString(R.string.website_url),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // close_actitiv is called with a null view, so the screen can only finish if the handler
        // never touches its argument.
        about.close_actitiv(null);
        assertTrue(about.isFinishing());
    }

    @Test
    public void couponIsCheckedOnlyFromFiveCharacters() {
        RedeemActivity redeem = launch(RedeemActivity.class, new Intent(app, RedeemActivity.class));
        TextView coupon = redeem.findViewById(R.id.et_txtCoupon);
        // With the spaces this is eight characters, yet the test expects the under-five refusal.
        // The length is therefore counted after trimming, and the refusal must leave the button
        // enabled.
        coupon.setText("  AB12  ");
        redeem.findViewById(R.id.btnRedeemCoupon).performClick();
        assertEquals("Invalid Coupon. Please recheck your coupon code", ShadowToast.getTextOfLatestToast());
        assertTrue(redeem.findViewById(R.id.btnRedeemCoupon).isEnabled());

        // Nine characters pass the local check and reach verifyCoupon, which answers "Invalid
        // coupon" because nothing is registered yet.
        coupon.setText("FREE-2026");
        redeem.findViewById(R.id.btnRedeemCoupon).performClick();
        waitUntil(() -> "Invalid coupon".equals(ShadowToast.getTextOfLatestToast()));

        backend.registerCoupon("WELCOME5");
        coupon.setText("WELCOME5");
        redeem.findViewById(R.id.btnRedeemCoupon).performClick();
        waitUntil(() -> "Coupon redeemed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renewLeadsToRedeemAndShareStoresDontShow() {
        RenewActivity renew = launch(RenewActivity.class, new Intent(app, RenewActivity.class));
        renew.findViewById(R.id.btnRenew).performClick();
        assertNotNull(started(RedeemActivity.class));

        ShareActivity share = launch(ShareActivity.class, new Intent(app, ShareActivity.class));
        share.findViewById(R.id.btnShare).performClick();
        // The chooser's EXTRA_INTENT holds the send Intent that carries the share text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.btnDontShow).performClick();
        // The preference is stored as the string "true", not as a boolean.
        assertEquals("true", Prefs.getPref(app, "dontShow"));
        assertTrue(share.isFinishing());
    }
}
