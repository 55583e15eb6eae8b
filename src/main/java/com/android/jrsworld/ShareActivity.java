/*
 * Offers two buttons. One hands a share text to the system chooser; the other records dontShow so
 * HomeActivity stops opening this screen.
 */
package com.android.jrsworld;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.strongswan.android.R;

/**
 * The prompt HomeActivity shows now and then: share the app, or never show the prompt again.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain and the share_text string. createChooser makes the
                // system list the apps that accept it, even when one is set as default.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(send, "Share"));
            }
        });

        // HomeActivity opens this screen only while "dontShow" is empty.
        findViewById(R.id.btnDontShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.savePref(ShareActivity.this, "true", "dontShow");
                // Sharing leaves this screen open; only the don't-show choice closes it.
                finish();
            }
        });
    }
}
