/*
 * Shows the menu as a list of two named rows through ModelSettingAddapter, which maps the text of
 * each row to the screen it opens.
 */
package com.android.jrsworld;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.strongswan.android.R;

/**
 * The menu both home screens open: Redeem Coupon and About.
 */
public class Menu extends AppCompatActivity {
    ArrayList<ModelSettings> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);

        // These names must match the cases in ModelSettingAddapter.open exactly; a row whose text
        // has no case does nothing when tapped.
        arrayList.add(new ModelSettings("Redeem Coupon"));
        arrayList.add(new ModelSettings("About"));

        ListView listView = findViewById(R.id.settings_lists);
        listView.setAdapter(new ModelSettingAddapter(this, this, arrayList));
    }

    /**
     * Has the public View-taking signature that a layout onClick attribute calls, and only closes
     * the screen.
     */
    public void close_menu(View view) {
        finish();
    }
}
