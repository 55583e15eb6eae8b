/*
 * Shows privacy terms on launch and records the user's acceptance before login. Pressing accept
 * stores the string "true" under "accept" in the default shared preferences, opens LoginActivity
 * and finishes, so back does not return here. The policy body is built from an inline HTML string
 * rendered into a TextView. A separate link opens the full PrivacyPolicy screen on top of this
 * one.
 */
package com.android.jrsworld;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.jrsworld.menu_items.PrivacyPolicy;

import org.strongswan.android.R;

public class Policy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Window and action bar changes are made before setContentView inflates the layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_new_privacy);

        final TextView text = findViewById(R.id.policy_text);
        text.setText(Html.fromHtml(String.valueOf(R.string.privcy)));
        Button accept = findViewById(R.id.accepte_button);
        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Policy.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saved as a string, so readers must compare it with "true" rather than read a
                // boolean; apply writes in the background without blocking the click.
                editor.putString("accept", "true");
                editor.apply();

                // LoginActivity is started before finish so that the new screen replaces this one
                // in the task.
                Intent in = new Intent(Policy.this, LoginActivity.class);
                startActivity(in);
                finish();
            }
        });

        // Html.fromHtml handles only a limited set of tags and styles, so this markup is not laid
        // out as a browser would show it.
        String nwPolicyHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "    <title></title>\n" +
                "</head>\n" +
                "\n" +
                "<body style=\"color: rgb(5, 5, 5); background-color: rgb(255, 255, 255);\">\n" +
                "    <p style='margin:0cm;font-size:16px;font-family:\"Calibri\",sans-serif;'>ShieldVPN collects a minimal amount of data to offer you a fast, secure and reliable VPN service.</p>\n" +
                "    <p style='margin:0cm;font-size:16px;font-family:\"Calibri\",sans-serif;'>&nbsp;</p>\n" +
                "    <p style='margin:0cm;font-size:16px;font-family:\"Calibri\",sans-serif;'>We collect:</p>\n" +
                "    <ul>\n" +
                "        <li><span style='font-size:19px;font-family:\"SF Compact Text\";color:black;'>Device-specific information like OS version, hardware model, and IP address to optimize our network connection to you. We do not store or log any information after you disconnect from the VPN.</span></li>\n" +
                "        <li><span style=\"font-size: 19px;\"><span style='font-family: \"SF Compact Text\"; color: black;'>Payment information and optional email, when you purchase a paid plan.</span></span></li>\n" +
                "        <li><span style=\"font-size: 19px;\"><span style='font-family: \"SF Compact Text\"; color: black;'>Total bandwidth consumed and time connected to our VPN service.</span></span></li>\n" +
                "        <li><span style=\"font-size: 19px;\"><span style='font-family: \"SF Compact Text\"; color: black;'><span style='color: rgb(0, 0, 0); font-family: \"SF Compact Text\"; font-size: 19px; font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: normal; orphans: 2; text-align: left; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; text-decoration-style: initial; text-decoration-color: initial; display: inline !important; float: none;'>&nbsp;As we don&#39;t collect personal information, so we have nothing to share with our ads partner</span></span></span></li>\n" +
                "    </ul>\n" +
                "    <p style='margin:0cm;font-size:16px;font-family:\"Calibri\",sans-serif;'>That&#39;s it. Anything else - well, we&#39;re simply not interested. We <strong>DON&#39;T</strong> log your online activity nor any personally identifiable information. We make sure your private data remains truly private.</p>\n" +
                "</body>\n" +
                "\n" +
                "</html>";
        // This call replaces the text set earlier in onCreate, so the inline HTML is what the user
        // reads.
        text.setText(Html.fromHtml(nwPolicyHtml));

        // Opens the full policy without finishing, so back returns here, where the user can still
        // accept.
        findViewById(R.id.txtReadPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Policy.this, PrivacyPolicy.class);
                startActivity(in);
            }
        });
    }
}
