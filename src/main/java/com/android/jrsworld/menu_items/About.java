/*
 * Shows an about screen with the action bar hidden, a fixed version label and a three-row list.
 * The rows are ModelSettings entries built in onCreate and rendered through ModelSettingAddapter,
 * which is given this activity both as context and as a second argument.
 */
package com.android.jrsworld.menu_items;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.jrsworld.ModelSettingAddapter;
import com.android.jrsworld.ModelSettings;

import java.util.ArrayList;

import org.strongswan.android.R;

public class About extends AppCompatActivity {
    ListView listView;
    TextView txtVersion;
    ArrayList<ModelSettings> arrayList = new ArrayList<>();
    ModelSettingAddapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar and clears the fullscreen flag so the status bar stays visible.
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_about);

        listView = findViewById(R.id.settings_lists);
        txtVersion = findViewById(R.id.txtVersion);
        // The version label is fixed, so it always reads 1.0.0 whatever package version is
        // installed.
        txtVersion.setText("1.0.0");

        // The order of these adds is the row order the adapter receives, so reordering them
        // changes list positions.
        arrayList.add(new ModelSettings("Privacy Policy"));
        arrayList.add(new ModelSettings("Terms & Conditions"));
        arrayList.add(new ModelSettings("Visit Website"));

        adapter = new ModelSettingAddapter(this, this, arrayList);
        listView.setAdapter(adapter);
    }

    /**
     * Makes the up arrow behave like Back; returning true reports the navigation as handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Has the public View-parameter signature that an XML onClick attribute requires, and
     * finishing pops this screen.
     */
    public void close_actitiv(View view) {
        finish();
    }
}
