/*
 * Signs the user in by e-mail. onCreate either hands over to Policy or builds the form, and a tap
 * on Continue runs Login. Login's doInBackground posts the e-mail as JSON through RequestHandler.
 * Its onPostExecute, back on the main thread, reads the status, stores the session values through
 * Prefs and opens OTPActivity. The progress dialog is the state the two halves share: it is shown
 * before the request and dismissed after any outcome.
 */
package com.android.jrsworld;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.strongswan.android.R;

/**
 * The app's start. Until the policy is accepted it hands over to Policy; after that it asks for an
 * e-mail and posts it to the login endpoint, which sends a one-time code.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    private EditText mEtEmail;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute. It can't be cancelled, so the screen
     * stays covered until the reply, or the failure of the request, comes back.
     */
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Policy stores "accept" as the string "true".
        if (!Prefs.getPref(this, "accept").equals("true")) {
            // getPref gives "" for an unset key, so a first start lands here without a null check.
            // finish and return keep the login layout from being built behind Policy.
            startActivity(new Intent(this, Policy.class));
            finish();
            return;
        }

        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait..");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mEtEmail = findViewById(R.id.etEmail);
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEtEmail.getText().toString().trim();
                // Only blank input is stopped here; any other text goes to the server as typed,
                // after trim.
                if (email.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
                } else {
                    // An AsyncTask runs only once, so each tap needs a new Login. While the modal
                    // dialog is showing, the form under it takes no second tap.
                    new Login().execute(email);
                }
            }
        });
    }

    /**
     * Status 1 stores the session and the code's otpId and opens OTPActivity; 2 shows the server's
     * message and 3 a generic error.
     */
    private class Login extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty reply from a failed request can't be parsed, so it lands in the catch
                // and is only logged, with no toast.
                final JSONObject jsonObject = new JSONObject(s);

                // getInt is read again in each else-if. A status outside 1 to 3 matches no branch
                // and shows nothing.
                if (jsonObject.getInt("status") == 1) {
                    // Each savePref takes the value first, then the key. A missing key makes
                    // getString throw, which skips the remaining saves and the startActivity. The
                    // Intent carries no extras, so what the next screens need comes from these
                    // stored values.
                    Prefs.savePref(LoginActivity.this, jsonObject.getString("userId"), "userId");
                    Prefs.savePref(LoginActivity.this, jsonObject.getString("token"), "token");
                    Prefs.savePref(LoginActivity.this, jsonObject.getString("otpId"), "otpId");
                    Prefs.savePref(LoginActivity.this, jsonObject.getString("expireDate"), "expireDate");
                    Prefs.savePref(LoginActivity.this, jsonObject.getString("currentDate"), "currentDate");
                    startActivity(new Intent(LoginActivity.this, OTPActivity.class));

                } else if (jsonObject.getInt("status") == 2) {
                    Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("status") == 3) {
                    Toast.makeText(LoginActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: ", e);
            }

            // This sits outside the try, so the dialog closes on success, on a status message and
            // on a parse failure alike.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            final Map<String, String> requestBody = new HashMap<>();
            requestBody.put("appVersion", "1.0.0");
            requestBody.put("email", strings[0]);

            final Gson gson = new GsonBuilder().create();
            final String getJson = gson.toJson(requestBody, Map.class);
            // RequestHandler swaps this host for the jrsworld.backend property when that is set,
            // and keeps /api/v1/login.
            String url = "https://api.backend.example/api/v1/login";
            // This blocks the background thread until the reply or a timeout. On failure it
            // returns "", which onPostExecute then fails to parse.
            return new RequestHandler().sendPostRequest(url, getJson);
        }
    }
}
