/*
 * Drives the main VPN screen: it shows the last chosen server, lets the user pick another from a
 * bottom-sheet list fetched over HTTP, and starts or stops a strongSwan profile through
 * VpnProfileControlActivity. A choice flows from a tapped list row into the fields and shared
 * preferences (okConnectNow), then into stored profile 1 (loadProfile), and only then is that
 * profile started (loadOtherVPN). A bound VpnStateService reports connection state, which
 * updateView turns into the status text, ring tint and animation; on connect it also fetches the
 * public IP and pings a host. onCreate sends the user to RenewActivity when the stored expiry has
 * passed or cannot be read.
 */
package com.android.jrsworld;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.jrsworld.control.BottomSheetBehavior;
import com.android.jrsworld.control.BottomSheetBehaviorRecyclerManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.R;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class HomeOldActivity extends AppCompatActivity implements VpnStateService.VpnStateListener {

    private static final String TAG = "HomeActivity";
    /**
     * Last profile read or written for database id 1; each path that uses it reloads it first.
     */
    private VpnProfile profile;

    /**
     * Static reference to the most recently created instance, assigned in onCreate and never
     * cleared in this class.
     */
    public static Activity homeActivity;

    SharedPreferences preferences;
    /**
     * Shared editor reused by shared_server_value, which ends every batch of writes with apply.
     */
    SharedPreferences.Editor editor;
    /**
     * Connection details of the current server, filled by set_last_server from preferences or by
     * okConnectNow from a tapped row, and read by loadProfile.
     */
    String servername,username,password,gateway;
    private  TextView connect;
    private Animation myAnim;
    /**
     * True only between onStart and onStop; it decides whether a fresh service binding registers
     * the state listener.
     */
    private boolean mVisible;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private VpnStateService mService;

    private RecyclerAdapter mAdapterLeft;

    private RecyclerAdapter mAdapterRight;

    private RecyclerView mBottomSheetRecyclerLeft;
    private RecyclerView mBottomSheetRecyclerRight;

    private LinearLayoutManager mLayoutManagerLeft;
    private LinearLayoutManager mLayoutManagerRight;

    private CoordinatorLayout mParent;

    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private View mBottomSheetView;

    private LinearLayout layoutBottom;
    private RelativeLayout layoutSwitch;
    ImageView viewCircleOutline;
    private TextView txtSelectedCountry;
    private ImageView imgSelectedCountry;

    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_old_home);
        mParent = findViewById(R.id.coordinator);
        homeActivity = this;
        mBottomSheetView = findViewById(R.id.main_bottomsheet);
        mBottomSheetRecyclerLeft = findViewById(R.id.btm_recyclerview_left);
        mLayoutManagerLeft = new LinearLayoutManager(this);
        mBottomSheetRecyclerLeft.setLayoutManager(mLayoutManagerLeft);

        layoutSwitch = findViewById(R.id.layoutSwitch);
        viewCircleOutline = findViewById(R.id.viewCircleOutline);
        imgSelectedCountry = findViewById(R.id.imgSelectedCountry);
        txtSelectedCountry = findViewById(R.id.txtSelectedCountry);
        layoutBottom = findViewById(R.id.layoutBottom);

        // Binding is asynchronous, so mService is still null for the rest of onCreate; onDestroy
        // releases this binding.
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
        VpnProfileDataSource manager = new VpnProfileDataSource(this);
        manager.open();
        // Profile id 1 is the single profile this screen edits and starts; this value is replaced
        // before any later use.
        profile = manager.getVpnProfile(1L);
        manager.close();
        preferences = PreferenceManager.getDefaultSharedPreferences(HomeOldActivity.this);
        editor = preferences.edit();
        preferences.getInt("subscription", 0);

         //set anim bounce
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounceanim);
        //custom our Interpolator
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        myAnim.setRepeatCount(Animation.INFINITE);
        myAnim.setRepeatMode(Animation.INFINITE);

        findViewById(R.id.icMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menu_item = new Intent(HomeOldActivity.this, Menu.class);
                startActivity(menu_item);
            }
        });


        // While connected a tap disconnects. Otherwise each tap rereads profile 1 from the
        // database and starts it as stored. The current selection reaches the database only
        // through loadProfile.
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null && mService.getState() == VpnStateService.State.CONNECTED) {
                    mService.disconnect();
                    return;
                }
                VpnProfileDataSource manager = new VpnProfileDataSource(HomeOldActivity.this);
                manager.open();
                profile = manager.getVpnProfile(1L);
                manager.close();
                // Without a stored profile 1 there is nothing to start, so the user is asked to
                // pick a server first.
                if(profile == null){
                    Toast.makeText(HomeOldActivity.this, "Choose Destination", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(HomeOldActivity.this, VpnProfileControlActivity.class);
                    intent.setAction(VpnProfileControlActivity.START_PROFILE);
                    intent.putExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID, profile.getUUID().toString());
                    startActivity(intent);
                }
            }
        });

        // Must run after preferences and the two selected-country views are assigned above,
        // because it reads the first and writes the others.
        set_last_server();
        // Service callbacks are delivered on the main thread only after onCreate returns, so
        // connect is set before updateView can first use it.
        connect=findViewById(R.id.txtConnectionStatus);

        requestQueue= Volley.newRequestQueue(this);

        mBottomSheetRecyclerRight = findViewById(R.id.btm_recyclerview_right);
        mLayoutManagerRight = new LinearLayoutManager(this);
        mBottomSheetRecyclerRight.setLayoutManager(mLayoutManagerRight);

        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        // A peek height of 0 makes the collapsed sheet fully hidden; only change_location opens
        // it.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed is the same state that close() and okConnectNow set. The peek height is
                // reset to 0 whenever the sheet returns to it.
                if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                    mBottomSheetBehavior.setPeekHeight(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Hides the bottom bar once the sheet is more than a tenth open, so an offset of
                // 0.25 hides it and 0.05 shows it again.
                if(slideOffset>0.1){
                    layoutBottom.setVisibility(View.GONE);
                }else{
                    layoutBottom.setVisibility(View.VISIBLE);
                }
            }
        });


        // Subscription gate. An empty or "None" expiry skips parsing and goes straight to
        // RenewActivity. The comparison uses the stored currentDate value, not the device clock.
        String expDate = preferences.getString("expireDate", "");
        if(!expDate.isEmpty()&& !expDate.equalsIgnoreCase("None")){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Text after the first dot, such as fractional seconds, is cut off so the value
                // matches the pattern above.
                expDate = expDate.split("\\.")[0];
                String currentDate = preferences.getString("currentDate", "");
                currentDate = currentDate.split("\\.")[0];
                Date eDate = format.parse(expDate);
                Date cDate = format.parse(currentDate);
                // Equal times count as expired, because compareTo then returns 0 and the test is
                // >= 0.
                if(cDate.compareTo(eDate) >=0){
                    Intent intent = new Intent(this, RenewActivity.class);
                    // These flags clear the task so RenewActivity is left alone on it, and finish
                    // also ends this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any parse failure, including a missing currentDate that stays empty, is handled
                // as expired.
                Intent intent = new Intent(this, RenewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }else {
            Intent intent = new Intent(this, RenewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_TOP|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restores the last chosen server into the label, the flag and the four connection fields. A
     * missing servername key leaves those fields null and only shows a toast.
     */
    public void set_last_server(){
        String P_servername = preferences.getString("servername", null);
        if(P_servername!=  null){
            String P_username = preferences.getString("username", "");
            String P_password = preferences.getString("password", "");
            String  P_gateway = preferences.getString("gateway", "");
            String P_state = preferences.getString("state", "");
            int P_CountryCodeImg = preferences.getInt("CountryCodeImg", 0);

            // Matches the "Country,City" form okConnectNow shows, since it saves the cleaned
            // country name as servername and the city as state.
            txtSelectedCountry.setText(P_servername + "," + P_state);
            // CountryCodeImg is used directly as an index into countrycodeimage, so it must lie
            // between 0 and 12; a missing key gives 0.
            imgSelectedCountry.setImageResource(countrycodeimage[P_CountryCodeImg]);
            this.servername = P_servername;
            this.username = P_username;
            this.password = P_password;
            this.gateway = P_gateway;
        }else{
            Toast.makeText(this, "No server selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the current connection fields into stored profile 1 as an IKEv2 EAP profile, updating
     * it when present and inserting a new one otherwise. servername must be non-null here, since
     * both branches call replaceAll on it.
     */
    public void loadProfile(){
        VpnProfileDataSource manager = new VpnProfileDataSource(this);
        manager.open();
        profile = manager.getVpnProfile(1L);

        if (profile != null) {
            Log.d(TAG, "onCreate: profile is NULL");
            // Dashes become spaces, so "United-Kingdom" is stored as "United Kingdom".
            profile.setName(servername.replaceAll("-", " ").trim());
            profile.setUsername(username);
            profile.setPassword(password);
            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);
            profile.setSplitTunneling(2);

            // selectedapps 1 excludes the chosen apps, 2 routes only them, and any other value,
            // including the default 0, turns per-app handling off.
            int selectedapps = preferences.getInt("selectedapps", 0);
            if (selectedapps == 1){
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            }
            else if (selectedapps == 2){
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            }
            else{
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }
            manager.updateVpnProfile(profile);
        }
        // Tested after the update branch so a missing row falls through to insertion; the insert
        // branch repeats the same settings.
        if (profile == null) {
            Log.d(TAG, "onCreate: profile is NULL");
            profile = new VpnProfile();
            profile.setName(servername.replaceAll("-", " ").trim());
            profile.setUsername(username);
            profile.setPassword(password);
            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);
            profile.setSplitTunneling(2);

            int selectedapps = preferences.getInt("selectedapps", 0);
            if (selectedapps == 1){
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            }
            else if (selectedapps == 2){
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            }
            else{
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }
            manager.insertProfile(profile);
        } else {
            Log.d(TAG, "onCreate: profile is not null : " + profile.getGateway());
        }
        manager.close();
    }
    /**
     * Saves the chosen server into profile 1, drops the current connection, then asks the control
     * activity to start that profile by its UUID. It needs mService to be bound already.
     */
    public void loadOtherVPN(){
        loadProfile();
        mService.disconnect();
        Intent intent = new Intent(this, VpnProfileControlActivity.class);
        intent.setAction(VpnProfileControlActivity.START_PROFILE);
        intent.putExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID, profile.getUUID().toString());
        startActivity(intent);
    }


    /**
     * Parallel to countrycodeimage: the code at position k here belongs to the flag at position k
     * there, so the two arrays must change together.
     */
    String[] CountryCodevalues= new String[]{"AM-img","CN-img","GR-img", "IN-img", "JP-img",
            "SG-img", "GB-img","US-img","AU-img", "CA-img","FR-img","HK-img","KR-img"};

    int[] countrycodeimage= new int[]{R.drawable.armenia, R.drawable.china, R.drawable.greece, R.drawable.india,
            R.drawable.japan, R.drawable.singapore, R.drawable.unitedkingdom,  R.drawable.us_a, R.drawable.australia,
            R.drawable.canada, R.drawable.france,R.drawable.hongkong,R.drawable.southkorea };

    /**
     * Maps the service state onto the status text, the ring tint and the switch animation. It runs
     * on bind, on start and on each reported state change. DISABLED and CONNECTED may also offer a
     * review, and CONNECTED starts the public IP lookup.
     */
    private void updateView() {
        VpnStateService.State state = mService.getState();
        Log.d(TAG, "updateView: state : "+state.name());
        switch (state) {
            case DISABLED:
                connect.setText("Connect");
                // Idle shows a pale ring and bounces the switch.
                viewCircleOutline.setColorFilter(Color.argb(255, 239, 224, 227));
                connect.setEnabled(true);
                layoutSwitch.startAnimation(myAnim);
                inAppReview();
                break;
            case CONNECTED:
                connect.setText("Disconnect");
                connect.setEnabled(true);
                // Connected turns the ring green and stops the bounce.
                viewCircleOutline.setColorFilter(Color.argb(255, 0, 199, 14));
                layoutSwitch.clearAnimation();
                inAppReview();
                jsonParse();
                break;
            case CONNECTING:
                connect.setText("Connecting...");
                // Connecting tints the ring red and disables the status text.
                viewCircleOutline.setColorFilter(Color.argb(255, 249, 20, 0));
                connect.setEnabled(false);
                break;
            case DISCONNECTING:
                // No tint is set here, so the ring keeps the colour of the previous state.
                connect.setText("Disconnecting...");
                connect.setEnabled(false);
                break;
        }
    }

    /**
     * Runs doPing on a new thread because its first ping call blocks; any exception is only
     * printed.
     */
    public void getPingValue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doPing();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void doPing() throws Exception {

        String ipAddress = "google.com";

        if (TextUtils.isEmpty(ipAddress)) {
            appendResultsText("Invalid Ip Address");
            return;
        }

        try {
            // A single probe comes first, so an unknown host ends the method before the five-ping
            // run.
            Ping.onAddress(ipAddress).setTimeOutMillis(1000).doPing();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            appendResultsText(e.getMessage());
            return;
        }

        // Five pings, each with a one-second timeout, run in the background and report through
        // this listener.
        Ping.onAddress(ipAddress).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {
                if (!pingResult.isReachable) {
                    appendResultsText("");
                }
            }

            @Override
            public void onFinished(PingStats pingStats) {
                float minTimeTaken = pingStats.getMinTimeTaken();
                // Formats the fastest round trip to two decimals, so 12.346 becomes "12.35ms".
                String out = String.format("%.2fms", minTimeTaken);
                appendResultsText(out);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    private void appendResultsText(final String results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    /**
     * Queues a GET whose JSON reply has its "ip" value kept in ip_value before the ping run
     * starts; a reply without "ip" and any network error are only printed.
     */
    private void jsonParse() {
        String url = "https://service-one.example/net/ipcheck.php";

              JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    ip_value = response.getString("ip");
                                    getPingValue();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                        }
                    });

                    // The queue built in onCreate delivers both callbacks on the main thread.
                    requestQueue.add(request);
    }
    /**
     * Expands the sheet and builds fresh adapters on every call, so listeners from earlier
     * calls are dropped.
     */
    public void change_location(View view){
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mAdapterLeft = new RecyclerAdapter(this);
        mBottomSheetRecyclerLeft.setAdapter(mAdapterLeft);
        // Only left-list taps do anything; each tapped row goes to okConnectNow.
        mAdapterLeft.setOnClickInterface(new RecyclerAdapter.OnClickInterface() {
            @Override
            public void onClick(TempModel tempModel) {
                okConnectNow(tempModel);
            }
        });
        mAdapterRight = new RecyclerAdapter(this);
        mBottomSheetRecyclerRight.setAdapter(mAdapterRight);
        // The right list gets an empty handler, so its rows ignore taps.
        mAdapterRight.setOnClickInterface2(new RecyclerAdapter.OnClickInterface2() {
            @Override
            public void onClick(TempModel tempModel) {
            }
        });

            List<TempModel> tempModels = new ArrayList<>();
            // getdata() returns before the fetch finishes. Its onPostExecute later fills the left
            // list, while the right list stays empty.
            getdata();
            mAdapterLeft.update(tempModels);
            mAdapterRight.update(tempModels);

            // A new manager is built from the parent, behaviour and sheet on each call, both lists
            // are added to it, and create is called.
            BottomSheetBehaviorRecyclerManager manager = new BottomSheetBehaviorRecyclerManager<>(mParent,mBottomSheetBehavior,mBottomSheetView);
        manager.addControl(mBottomSheetRecyclerLeft);
        manager.addControl(mBottomSheetRecyclerRight);
        manager.create();

    }

    /**
     * Makes the tapped row the current server: it updates the label and flag, copies the row's
     * details into the fields, saves them to preferences, then reconnects through loadOtherVPN
     * after a delay.
     */
    private void okConnectNow(TempModel tempModel) {
        String CountryName = tempModel.getCountry_name().replaceAll("-", " ").trim();
        String CountryCity = tempModel.getCity_name().replaceAll("-", " ").trim();
        txtSelectedCountry.setText(CountryName + ","+CountryCity);
        imgSelectedCountry.setImageResource(tempModel.flag_img);
        gateway = tempModel.getIp();
        username = tempModel.getUsername();
        password = tempModel.getPassword();
        // The field keeps the raw country name while preferences get the cleaned one; loadProfile
        // cleans it again, so the profile name is the same either way.
        servername = tempModel.getCountry_name();
        // The Countrycode key receives the cleaned country name rather than the code, and state
        // receives the city.
        shared_server_value(CountryName, username, password, gateway,
                tempModel.getCountry_name().replaceAll("-", " ").trim(), tempModel.getCity_name().replaceAll("-", " ").trim(),tempModel.getCountryCodeImg());
        // Status 0 also hides the sheet before the start; any other status leaves it open. Both
        // wait 1000 ms before loadOtherVPN.
        if(tempModel.getStatus() == 0){
            mBottomSheetBehavior.setPeekHeight(0);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOtherVPN();
                }
            }, 1000);
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOtherVPN();
                }
            }, 1000);
        }
    }

  /**
   * Fetches the server list in the background and builds the left adapter's rows on the main
   * thread. The reply holds six arrays under countrycode, ip, states, country, password and
   * username, read together by index.
   */
  private class GetAsyncData extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: GetAsyncData: "+result);
            List<TempModel> tempModels = new ArrayList<>();
            TempModel model;

            try{
                JSONObject jsonObject = new JSONObject(result);
                // Each array is copied through its text form; the copy holds the same values.
                JSONArray CountryCodeJson = new JSONArray(jsonObject.getJSONArray("countrycode").toString());
                JSONArray IpJson = new JSONArray(jsonObject.getJSONArray("ip").toString());
                JSONArray StatesJson = new JSONArray(jsonObject.getJSONArray("states").toString());
                JSONArray countriesJson = new JSONArray(jsonObject.getJSONArray("country").toString());
                JSONArray passwordJson = new JSONArray(jsonObject.getJSONArray("password").toString());
                JSONArray usernameJson = new JSONArray(jsonObject.getJSONArray("username").toString());

                // The loop length comes from the username array, so every other array needs at
                // least as many entries. A shorter one throws, the catch below ends the loop, and
                // the rows added so far stay shown because update runs after each row.
                for (int k=0;k<usernameJson.length();k++) {
                    // The country code gets the "-img" suffix to find its flag index. For example,
                    // "JP" becomes "JP-img", which is index 4, the Japan flag. A code with no flag
                    // gets index 0, the default flag that set_last_server also uses.
                    String tmpCountry = CountryCodeJson.getString(k)+"-img";
                    int pos = Math.max(0, new ArrayList<String>(Arrays.asList(CountryCodevalues)).indexOf(tmpCountry));
                    model = new TempModel(countriesJson.getString(k),StatesJson.getString(k),CountryCodeJson.getString(k),IpJson.getString(k),passwordJson.getString(k),usernameJson.getString(k), countrycodeimage[pos], -1, pos,0);
                    tempModels.add(model);
                    mAdapterLeft.update(tempModels);
                }
                System.out.println(mAdapterLeft);
            }
            catch (Exception e){
                Log.e(TAG, "onDataChange: ", e);
            }

        }

        // Fetches the server list in the background and hands it to onPostExecute
        @Override
        protected String doInBackground(String... params) {
            RequestHandler rh = new RequestHandler();
            return rh.sendGetRequest("https://service-two.example/getdataapi.php");
        }


    }

    /**
     * Returns at once; onPostExecute later writes into mAdapterLeft, so that adapter must already
     * be set, as change_location does before calling this.
     */
    public void getdata(){
        new GetAsyncData().execute("");
    }

    /**
     * Requests the review flow on about one call in five: nextInt(1, 6) draws 1 to 5 and only 3
     * goes on. The whole check runs only on API 21 and up.
     */
    public void inAppReview(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Random random = ThreadLocalRandom.current();
           int i = random.nextInt(1, 6);

           if(i==3) {
               ReviewManager manager = ReviewManagerFactory.create(this);
               Task<ReviewInfo> request = manager.requestReviewFlow();
               request.addOnCompleteListener(task -> {
                   if (task.isSuccessful()) {
                       // We got the ReviewInfo object
                       ReviewInfo reviewInfo = task.getResult();
                       Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                       flow.addOnCompleteListener(task1 -> {
                           // The flow has finished; the app continues regardless of the result.
                       });
                   }
               });
           }
        }

    }
    /**
     * Saves the selection under the keys set_last_server reads back. apply writes to disk in the
     * background but updates the in-memory values at once, so a later read sees them.
     */
    public void shared_server_value(String servername, String username, String password, String gateway, String Countrycode, String state, int Countrycodeimg){
        editor.putString("servername",servername);
        editor.putString("username",username);
        editor.putString("password",password);
        editor.putString("gateway",gateway);
        editor.putString("Countrycode",Countrycode);
        editor.putString("state",state);
        editor.putInt("CountryCodeImg",Countrycodeimg);
        editor.apply();
    }
    /**
     * Hides the sheet fully, since the peek height is 0 when collapsed; the View argument is not
     * used.
     */
    public void close(View view) {
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Public IP from the last successful jsonParse reply; empty until then.
     */
    String ip_value = "";
    /**
     * Works together with onStart: whichever of the two runs once the service is bound and
     * mVisible is true registers the listener and refreshes the view.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onStart and onStop skip the service until it binds again.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder)service).getService();
            if(mVisible) {
                mService.registerListener(HomeOldActivity.this);
                updateView();
            }
        }
    };

    @Override
    public void stateChanged() {
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the check so that a binding that finishes later still registers in
        // onServiceConnected.
        mVisible = true;
        if(mService != null) {
            mService.registerListener(this);
            updateView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisible = false;
        if(mService != null) {
            // Matches the registration in onStart or onServiceConnected, so a stopped screen gets
            // no state calls.
            mService.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(mServiceConnection);
    }
}
