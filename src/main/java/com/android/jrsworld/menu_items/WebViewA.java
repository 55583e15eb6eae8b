/*
 * Loads a web page into a WebView and shows a title above it, both passed in the starting intent's
 * extras. Callers must put String values under the keys url and title.
 */
package com.android.jrsworld.menu_items;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.strongswan.android.R;

public class WebViewA extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_webview);

        TextView textView = findViewById(R.id.tvExVin);
        Bundle extras = getIntent().getExtras();
        WebView webView = findViewById(R.id.webview);

        // Without extras nothing is loaded and the title keeps its layout text.
        if(extras!=null) {
            // Both values are cast to String, so a non-String extra under either key throws
            // ClassCastException.
            String url = (String) extras.get("url");
            String title = (String) extras.get("title");
            webView.loadUrl(url);
            textView.setText(title);
        }
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true; }

    public void close_actit(View view) {
        finish();
    }
}
