/*
 * Shows the renew screen and forwards its single button to RedeemActivity.
 */
package com.android.jrsworld;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.strongswan.android.R;

/**
 * Opened by the home screens when the plan has ended. Its button leads to the coupon screen.
 */
public class RenewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_renew);

        findViewById(R.id.btnRenew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays beneath RedeemActivity in the back
                // stack.
                startActivity(new Intent(RenewActivity.this, RedeemActivity.class));
            }
        });
    }
}
