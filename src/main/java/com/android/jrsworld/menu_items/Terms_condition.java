/*
 * Shows the terms and conditions from an HTML string resource as styled text, with the action bar
 * hidden and the status bar left visible.
 */
package com.android.jrsworld.menu_items;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.strongswan.android.R;

public class Terms_condition extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here the layout is set before the action bar is hidden, the reverse of the sibling
        // screens, which has the same result.
        setContentView(R.layout.activity_terms_condition);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The text view id matches the one PrivacyPolicy uses, but it is looked up in this
        // activity's own layout.
        TextView textView = findViewById(R.id.policy_text);
        textView.setText(Html.fromHtml(getString(R.string.terms_string)));
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void close_actno(View view) {
        finish();
    }
}
