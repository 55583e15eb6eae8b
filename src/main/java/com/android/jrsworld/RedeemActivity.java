/*
 * Lets a user send a coupon code to the server. A tap shows the progress dialog and checks the
 * length, and codes of five or more characters after trimming are posted by VerifyCoupon with the
 * stored user id and token. The button stays disabled while a request runs and is enabled again
 * when the reply arrives. Every outcome is reported as a toast.
 */
package com.android.jrsworld;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.strongswan.android.R;

public class RedeemActivity extends AppCompatActivity {
    TextView redeemCupons;
    EditText et_getCupons;
    ProgressDialog dialog;
    String token = null;
    String couponText, userId, appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        //HIDE THE ACTIONBAR
        getSupportActionBar().hide();
        // Read once at creation; the request trims token, so a token must already be stored when
        // the coupon is sent.
        token = Prefs.getPref(getApplicationContext(), "token");
        userId = Prefs.getPref(getApplicationContext(), "userId");
        appVersion = "1.0.0";

        redeemCupons = findViewById(R.id.btnRedeemCoupon);
        et_getCupons = findViewById(R.id.et_txtCoupon);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait..");

        redeemCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears before validation, and the branch for a short code dismisses
                // it again.
                dialog.show();
                validateCoupons();
            }
        });
    }

    public void validateCoupons() {
        couponText = et_getCupons.getText().toString();
        // e.g. " AB12 " trims to four characters and is rejected; couponText keeps the untrimmed
        // text, which is trimmed again before sending.
        if (et_getCupons.getText().toString().trim().length() < 5) {
            Toast.makeText(RedeemActivity.this, "Invalid Coupon. Please recheck your coupon code", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            // doInBackground reads the fields directly, not these arguments.
            new VerifyCoupon().execute(token, userId, appVersion, couponText);
        }
    }

    /**
     * Takes a View so a layout onClick attribute can bind it; it behaves like the back button.
     */
    public void close_act_menu(View view) {
        onBackPressed();
    }

    private class VerifyCoupon extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs so repeated taps cannot start overlapping requests.
            redeemCupons.setEnabled(false);
            dialog.setMessage("Please Wait..");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            redeemCupons.setEnabled(true);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                final JSONObject jsonObject = new JSONObject(s);

                //FIRSTLY CHECK THE STATUS
                if (jsonObject.getInt("status") == 1) {
                    Toast.makeText(RedeemActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("status") == 2) {
                    Toast.makeText(RedeemActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else if (jsonObject.getInt("status") == 3) {
                    Toast.makeText(RedeemActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RedeemActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(RedeemActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fixed app version, user id re-read from preferences, and trimmed token and coupon,
            // serialized as one flat JSON object.
            final Map<String, String> requestBody = new HashMap<>();
            requestBody.put("appVersion", "1.0.0");
            requestBody.put("userId", Prefs.getPref(RedeemActivity.this, "userId"));
            requestBody.put("token", token.trim());
            requestBody.put("couponId", couponText.trim());

            final Gson gson = new GsonBuilder().create();
            final String getJson = gson.toJson(requestBody, Map.class);
            String url = "https://api.backend.example/api/v1/verifyCoupon";
            return new RequestHandler().sendPostRequest(url, getJson);

        }
    }
}
