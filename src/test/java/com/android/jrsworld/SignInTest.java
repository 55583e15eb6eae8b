/*
 * Follows sign-in from a first launch. LoginActivity sends a user without consent to Policy,
 * accepting returns to login, and a signed-in user passes through OTPActivity to HomeActivity.
 * Checks that run locally are asserted right after the click, while backend replies are awaited
 * with waitUntil.
 */
package com.android.jrsworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.android.jrsworld.menu_items.PrivacyPolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.R;

/** Start, consent, login and the one-time code. */
public class SignInTest extends AppHarness {

    @Test
    public void firstStartOpensConsentAndAcceptLeadsToLogin() {
        // With no stored consent, LoginActivity finishes during launch and starts Policy.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertTrue(login.isFinishing());
        Policy policy = launch(Policy.class, started(Policy.class));
        assertTrue(text(policy, R.id.policy_text).contains("We collect:"));

        policy.findViewById(R.id.txtReadPrivacy).performClick();
        assertNotNull(started(PrivacyPolicy.class));

        policy.findViewById(R.id.accepte_button).performClick();
        // Consent is the string "true" under accept in the default shared preferences.
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("accept", ""));
        Intent next = started(LoginActivity.class);
        login = launch(LoginActivity.class, next);
        assertTrue(!login.isFinishing() && login.findViewById(R.id.etEmail) != null);
    }

    @Test
    public void emptyEmailSendsNothing() {
        // savePref takes the value before the key; storing consent first skips Policy.
        Prefs.savePref(app, "true", "accept");
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        assertEquals("", Prefs.getPref(app, "userId"));
        assertNull(started(OTPActivity.class));
    }

    @Test
    public void loginStoresSessionAndCodeReachesHome() {
        signIn();
        assertNotEquals("", Prefs.getPref(app, "userId"));
        assertNotEquals("", Prefs.getPref(app, "token"));
        assertEquals("None", Prefs.getPref(app, "expireDate"));
        OTPActivity otp = launch(OTPActivity.class, started(OTPActivity.class));
        EditText hidden = otp.findViewById(R.id.pin_hidden_edittext);

        // Two digits are refused locally, without a request.
        hidden.setText("12");
        otp.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Recheck your otp", ShadowToast.getTextOfLatestToast());

        // Picks a code that is surely wrong: if the code for this otpId is 9999 it sends 0000,
        // otherwise it sends 9999.
        hidden.setText("9999".equals(printedCode(Prefs.getPref(app, "otpId"))) ? "0000" : "9999");
        otp.findViewById(R.id.tvSubmit).performClick();
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code leaves the pending code in place, and a resend issues a fresh UUID otpId,
        // so a change in the stored otpId shows the reply arrived.
        String firstOtpId = Prefs.getPref(app, "otpId");
        otp.findViewById(R.id.tvResend).performClick();
        waitUntil(() -> !Prefs.getPref(app, "otpId").equals(firstOtpId));

        // Only the code for the newest otpId is sent; the backend removes that code once it is
        // accepted.
        hidden.setText(printedCode(Prefs.getPref(app, "otpId")));
        otp.findViewById(R.id.tvSubmit).performClick();
        waitUntil(otp::isFinishing);
        assertNotNull(started(HomeActivity.class));
    }

    @Test
    public void boxesMirrorTheHiddenFieldAndDeleteClearsTheLast() {
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        EditText hidden = otp.findViewById(R.id.pin_hidden_edittext);
        for (String digit : new String[] {"1", "2", "3"}) {
            hidden.append(digit);
        }
        assertEquals("1", text(otp, R.id.pin_first_edittext));
        assertEquals("2", text(otp, R.id.pin_second_edittext));
        assertEquals("3", text(otp, R.id.pin_third_edittext));
        assertEquals("", text(otp, R.id.pin_forth_edittext));

        // The delete key drops the last character of the hidden field. The third box empties while
        // the earlier boxes keep their digits.
        hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("12", hidden.getText().toString());
        assertEquals("", text(otp, R.id.pin_third_edittext));
        assertEquals("2", text(otp, R.id.pin_second_edittext));
    }
}
