/*
 * Collects a four-character code through one hidden EditText that receives all typing, mirrors
 * each character into four display boxes, and sends the code to the server for checking. When any
 * display box gains focus, focus moves to the hidden field and the keyboard opens. onTextChanged
 * copies the newest character into the matching box, and onKey handles delete by clearing the last
 * box and trimming the hidden text. Submit posts the code with the stored userId, token and otpId
 * through VerifyOTP, while Resend runs ResendOTP, which saves a new otpId for the next
 * verification. Both tasks share one non-cancelable progress dialog, shown before each request and
 * dismissed after its reply is handled.
 */
package com.android.jrsworld;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class OTPActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Display boxes that show one character each; they never keep typed input, because gaining
     * focus sends focus to the hidden field.
     */
    private EditText mEtPin1;
    private EditText mEtPin2;
    private EditText mEtPin3;
    private EditText mEtPin4;
    /**
     * Holds the whole code and is the only text verifyOTP reads; its length decides which box
     * onTextChanged and onKey update.
     */
    private EditText mEtHiddenPin;
    private static final String TAG = "OTPActivity";

    /**
     * Created once in onCreate and reused by both request tasks, so it must exist before either
     * task is executed.
     */
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verification);

        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait..");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mEtPin1 = findViewById(R.id.pin_first_edittext);
        mEtPin2 = findViewById(R.id.pin_second_edittext);
        mEtPin3 = findViewById(R.id.pin_third_edittext);
        mEtPin4 = findViewById(R.id.pin_forth_edittext);
        mEtHiddenPin = findViewById(R.id.pin_hidden_edittext);
        // Must run after all five views are found, because setPINListeners dereferences every
        // field.
        setPINListeners();

        TextView tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);

        TextView tvResend = findViewById(R.id.tvResend);
        tvResend.setOnClickListener(this);
    }

    /**
     * Text changes are watched only on the hidden field. Focus listeners go on the four boxes so
     * taps can be redirected. Key listeners go on all five, though onKey acts only for the hidden
     * one.
     */
    private void setPINListeners() {
        mEtHiddenPin.addTextChangedListener(this);

        mEtPin1.setOnFocusChangeListener(this);
        mEtPin2.setOnFocusChangeListener(this);
        mEtPin3.setOnFocusChangeListener(this);
        mEtPin4.setOnFocusChangeListener(this);

        mEtPin1.setOnKeyListener(this);
        mEtPin2.setOnKeyListener(this);
        mEtPin3.setOnKeyListener(this);
        mEtPin4.setOnKeyListener(this);
        mEtHiddenPin.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submit validates the code locally before any request; resend starts its request straight
        // away.
        switch (v.getId()) {
            case R.id.tvSubmit:
                verifyOTP();
                break;
            case R.id.tvResend:
                new ResendOTP().execute();
                break;
        }
    }

    private void verifyOTP() {
        String otpString = mEtHiddenPin.getText().toString();

        // Codes shorter than four characters never reach the network: "123" shows a toast, while
        // "1234" is posted.
        if (otpString.length() < 4) {
            Toast.makeText(this, "Recheck your otp", Toast.LENGTH_SHORT).show();
        } else {
            new VerifyOTP().execute(otpString);
        }
    }

    /**
     * Whichever box gains focus, focus moves to the hidden field and the soft keyboard is
     * requested, so all input lands in one place; losing focus is ignored.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.pin_first_edittext:
                if (hasFocus) {
                    setFocus(mEtHiddenPin);
                    showSoftKeyboard(mEtHiddenPin);
                }
                break;
            case R.id.pin_forth_edittext:
                if (hasFocus) {
                    setFocus(mEtHiddenPin);
                    showSoftKeyboard(mEtHiddenPin);
                }
                break;
            case R.id.pin_second_edittext:
                if (hasFocus) {
                    setFocus(mEtHiddenPin);
                    showSoftKeyboard(mEtHiddenPin);
                }
                break;
            case R.id.pin_third_edittext:
                if (hasFocus) {
                    setFocus(mEtHiddenPin);
                    showSoftKeyboard(mEtHiddenPin);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down presses of delete on the hidden field are consumed; every other event
        // returns false so default handling runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pin_hidden_edittext) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // The box to clear follows the length before trimming: with "123" the third
                    // box is emptied, and then the text becomes "12".
                    if (this.mEtHiddenPin.getText().length() == 4)
                        mEtPin4.setText("");
                    else if (this.mEtHiddenPin.getText().length() == 3)
                        mEtPin3.setText("");
                    else if (this.mEtHiddenPin.getText().length() == 2)
                        mEtPin2.setText("");
                    else if (this.mEtHiddenPin.getText().length() == 1)
                        mEtPin1.setText("");

                    // Guards subSequence against a negative end on empty text; setText here also
                    // fires onTextChanged with the shorter text.
                    if (this.mEtHiddenPin.length() > 0)
                        this.mEtHiddenPin.setText(this.mEtHiddenPin.getText().subSequence(0, this.mEtHiddenPin.length() - 1));

                    // Returning true consumes the delete so the EditText does not remove a second
                    // character itself.
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Null is ignored; the view is made focusable in both touch and non-touch mode so that
     * requestFocus can take effect.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void hideSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs the window token of an attached view, not the EditText itself.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Maps the hidden text onto the boxes by length: the newest character goes into the box
     * numbered by the length, and later boxes are cleared. For "12", box 2 gets '2' and boxes 3
     * and 4 are emptied, while box 1 keeps what it got earlier. At four characters the keyboard is
     * hidden, and longer text changes nothing.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (charSequence.length() == 0) {
            mEtPin1.setText("");
        } else if (charSequence.length() == 1) {
            mEtPin1.setText("" + charSequence.charAt(0));
            mEtPin2.setText("");
            mEtPin3.setText("");
            mEtPin4.setText("");
        } else if (charSequence.length() == 2) {
            mEtPin2.setText("" + charSequence.charAt(1));
            mEtPin3.setText("");
            mEtPin4.setText("");
        } else if (charSequence.length() == 3) {
            mEtPin3.setText("" + charSequence.charAt(2));
            mEtPin4.setText("");
        } else if (charSequence.length() == 4) {
            mEtPin4.setText("" + charSequence.charAt(3));
            hideSoftKeyboard(mEtPin4);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    public void afterTextChanged(Editable editable) {
    }

    /**
     * Asks the server for a new code; the execute arguments are ignored, and the body comes
     * entirely from stored preferences.
     */
    private class ResendOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "onPostExecute: " + s);
            try {
                final JSONObject jsonObject = new JSONObject(s);

                // Status 1 saves the returned otpId, which VerifyOTP sends later; 2 shows the
                // server's msg; 3 shows a fixed message; any other status is silent.
                if (jsonObject.getInt("status") == 1) {
                    Prefs.savePref(OTPActivity.this, jsonObject.getString("otpId"), "otpId");

                } else if (jsonObject.getInt("status") == 2) {
                    Toast.makeText(OTPActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("status") == 3) {
                    Toast.makeText(OTPActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                // A reply that cannot be parsed ends up here and is only logged.
                Log.e(TAG, "onPostExecute: ", e);
            }

            // Sits outside the try so the dialog is dismissed even after a parse failure.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the flat string map is serialized to JSON with Gson and
            // posted, and the raw reply goes to onPostExecute.
            final Map<String, String> requestBody = new HashMap<>();

            requestBody.put("appVersion", "1.0.0");
            requestBody.put("userId", Prefs.getPref(OTPActivity.this, "userId"));
            requestBody.put("token", Prefs.getPref(OTPActivity.this, "token"));

            final Gson gson = new GsonBuilder().create();
            final String getJson = gson.toJson(requestBody, Map.class);
            String url = "https://api.backend.example/api/v1/resendOtp";
            return new RequestHandler().sendPostRequest(url, getJson);
        }
    }

    private class VerifyOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "onPostExecute: " + s);
            try {
                final JSONObject jsonObject = new JSONObject(s);

                // Success needs both status 1 and validOtp true; then HomeActivity starts as the
                // root of a fresh task and this screen finishes, so back cannot return here.
                if (jsonObject.getInt("status") == 1) {
                    if (jsonObject.getBoolean("validOtp")) {
                        Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(OTPActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } else if (jsonObject.getInt("status") == 2) {
                    Toast.makeText(OTPActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("status") == 3) {
                    Toast.makeText(OTPActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: ", e);
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            final Map<String, String> requestBody = new HashMap<>();

            requestBody.put("appVersion", "1.0.0");
            requestBody.put("userId", Prefs.getPref(OTPActivity.this, "userId"));
            requestBody.put("token", Prefs.getPref(OTPActivity.this, "token"));
            // strings[0] is the code passed from verifyOTP; otpId is read from preferences, where
            // ResendOTP writes it on success.
            requestBody.put("otp", strings[0]); //otp
            requestBody.put("otpId", Prefs.getPref(OTPActivity.this, "otpId"));

            final Gson gson = new GsonBuilder().create();
            final String getJson = gson.toJson(requestBody, Map.class);
            String url = "https://api.backend.example/api/v1/verifyOtp";
            return new RequestHandler().sendPostRequest(url, getJson);
        }
    }
}
