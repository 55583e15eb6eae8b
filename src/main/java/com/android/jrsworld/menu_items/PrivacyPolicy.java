/*
 * Displays the privacy policy, kept as an HTML string resource and converted to styled text, on a
 * screen without an action bar. All three close handlers just finish the activity, so a layout may
 * bind any of them.
 */
package com.android.jrsworld.menu_items;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.strongswan.android.R;

public class PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.privacypolicy);

        TextView textView = findViewById(R.id.policy_text);
        // fromHtml turns the markup into spans; setting the raw string would show the tags
        // literally.
        textView.setText(Html.fromHtml(getString(R.string.policy_string)));
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void close_act(View view) {
        finish();
    }
    public void close_actitiv(View view) {
        finish();
    }
    public void close_actit(View view) {
        finish();
    }

}
