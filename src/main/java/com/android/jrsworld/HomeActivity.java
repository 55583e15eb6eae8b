/*
 * Main screen of a VPN client built on the strongSwan library: it loads a server list from a
 * backend, lets the user pick a server in a bottom sheet, writes that server into VPN profile slot
 * 1, and starts or stops the tunnel. The Nodes task fills nodesModel. updateScreen then copies the
 * entry at finalLocation from the "normal" or "streaming" arrays, as chosen by serverType, into
 * fields. loadProfile saves those fields to the profile store and shared_server_value saves them
 * to preferences. Connection state comes from a bound VpnStateService: updateView redraws the
 * controls and starts or stops a Handler loop that shows traffic since the last connect, measured
 * against baselines saved in Prefs just before each connect. onCreate also compares the stored
 * expiry and current dates and opens the renew screen when the plan has ended or the dates cannot
 * be read.
 */
package com.android.jrsworld;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.jrsworld.control.BottomSheetBehavior;
import com.android.jrsworld.control.BottomSheetBehaviorRecyclerManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.R;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

/**
 * Registers itself as a VpnStateListener only between onStart and onStop, so stateChanged redraws
 * the screen only while it is visible.
 */
public class HomeActivity extends AppCompatActivity implements VpnStateService.VpnStateListener {
    private static final String TAG = "HomeActivity";
    private TextView vpnStatus, btnLogin, locationLable, pingLable, usageLabel, changeLocation, usageLabel1;

    private TextView ipLabel;

    private String pingIP;

    private String serverName, gateway, userName, password;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The "data" object of the nodes response. It holds "normal" and "streaming", each a set of
     * parallel arrays (country, flag, pingip, url, username, password, plus streamingService for
     * streaming) indexed by the same position. It stays null until the first response with status
     * 1.
     */
    private JSONObject nodesModel;

    /**
     * Index of the chosen server inside the parallel arrays of the selected group; set from a row
     * click and read by updateScreen.
     */
    private int finalLocation = 0 ;
    /**
     * 0 selects the "normal" group of nodesModel, 1 the "streaming" group.
     */
    private int serverType = 0 ;
    /**
     * False once onCreate finds the plan expired or its dates unreadable; btnLogin then opens the
     * renew screen instead of connecting.
     */
    private boolean isActivePlan ;

    //    handler that refreshes the data usage periodically
    private Handler mHandler;
    /**
     * Delay between the usage refreshes that mStatusChecker posts to mHandler.
     */
    private int mInterval = 5000; // refresh interval in milliseconds

    private VpnProfile profile;
    private VpnStateService mService;
    /**
     * True between onStart and onStop; tells onServiceConnected whether to register the listener
     * at once.
     */
    private boolean mVisible;

    /**
     * Set to the current instance in onCreate and never cleared in this class.
     */
    public static Activity homeActivity;

    private TextView segOne, segTwo;
    private View mBottomSheetView;
    private BottomSheetBehavior<View> mBottomSheetBehavior;

    private RecyclerView mBottomSheetRecyclerLeft;
    private LinearLayoutManager mLayoutManagerLeft;
    private CoordinatorLayout mParent;
    private LottieAnimationView animation_view;

    /**
     * Created anew on each changeLocation tap and null before the first one; the segment handlers'
     * catch blocks absorb that null.
     */
    private RecyclerAdapter mAdapterLeft;

    /**
     * Writes a byte count to usageLabel as a whole number and its unit to usageLabel1. Below 1024
     * the raw count is shown as bytes. Otherwise the loop shifts value down 10 bits for each
     * threshold passed, the shown number is value / 1024 rounded by %.0f, and the unit is chosen
     * separately from absB. Example: 5,000,000 passes only the first threshold (1,048,524), value
     * becomes 4,882, and 4,882 / 1024 = 4.77 shows "5". Because absB lies between mega and giga,
     * the unit is "mb".
     */
    private void humanReadableByteCountBin(long bytes) {
        // Math.abs(Long.MIN_VALUE) is still negative, so that one value is mapped to
        // Long.MAX_VALUE before comparing.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);

        if (absB < 1024) {
            usageLabel.setText(bytes + "");
            usageLabel1.setText("bytes");
        } else {
            long kilo = 1024;
            long mega = 1024 * kilo;
            long giga = 1024 * mega;
            long tera = 1024 * giga;

            long value = absB;
            CharacterIterator ci = new StringCharacterIterator("KMGTPE");

            for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
                value >>= 10;
                ci.next();
            }
            // Restores the sign, so a negative difference is shown as a negative number.
            value *= Long.signum(bytes);
            // For 2,000 bytes no threshold is passed, so 2,000 / 1024 = 1.95 shows "2" and the
            // unit below is "kb".
            usageLabel.setText(String.format("%.0f", value / 1024.0));

            if (absB >= 0 && absB < kilo) {
                usageLabel1.setText("bytes");
            } else if (absB >= kilo && absB < mega) {
                usageLabel1.setText("kb");
            } else if (absB >= mega && absB < giga) {
                usageLabel1.setText("mb");
            } else if (absB >= giga && absB < tera) {
                usageLabel1.setText("gb");
            } else if (absB >= tera) {
                usageLabel1.setText("tb");
            } else {
                usageLabel1.setText("bytes");
            }
        }
    }

    /**
     * Shows traffic since the last connect: the device's total receive and transmit counters minus
     * the baselines stored under "download" and "upload" before the tunnel was started.
     * startRepeatingTask makes the first call directly; after that the runnable reposts itself on
     * mHandler every mInterval ms until stopRepeatingTask removes it.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                String djson = Prefs.getPref(HomeActivity.this, "download");
                String ujson = Prefs.getPref(HomeActivity.this, "upload");
                long lastdownload = Long.parseLong(djson);
                long lastupload = Long.parseLong(ujson);
                long download = (TrafficStats.getTotalRxBytes() - lastdownload);
                long upload = (TrafficStats.getTotalTxBytes() - lastupload);
                humanReadableByteCountBin(download + upload);

            } finally {
                // always reschedule, even if the update throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the node list on every resume, so nodesModel, the labels and profile slot 1 are
        // refreshed each time the screen comes back to the front.
        new Nodes().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_home);
        mParent = findViewById(R.id.coordinator);

        homeActivity = this;
        // Starts true; the expiry check at the end of onCreate may clear it.
        isActivePlan = true ;

        // Created on the UI thread, so mStatusChecker runs there and may update the usage labels
        // directly.
        mHandler = new Handler();

        Intent serviceIntent = new Intent(this, VpnStateService.class);
        // The binding delivers mService through mServiceConnection later; until then mService is
        // null and the checks on it in this class fall through.
        bindService(serviceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);

        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        // Profile slot 1 is the only profile this screen reads or writes.
        profile = dataSource.getVpnProfile(1);
        dataSource.close();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        findViewById(R.id.icMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuItem = new Intent(HomeActivity.this, Menu.class);
                startActivity(menuItem);
            }
        });

        segOne = findViewById(R.id.segOne);
        segTwo = findViewById(R.id.segTwo);

        mBottomSheetView = findViewById(R.id.main_bottomsheet);
        mBottomSheetRecyclerLeft = findViewById(R.id.btm_recyclerview_left);

        mLayoutManagerLeft = new LinearLayoutManager(this);
        mBottomSheetRecyclerLeft.setLayoutManager(mLayoutManagerLeft);


        animation_view = findViewById(R.id.animation_view);

        vpnStatus = findViewById(R.id.vpnStatus);
        locationLable = findViewById(R.id.locationLable);
        pingLable = findViewById(R.id.pingLable);
        usageLabel = findViewById(R.id.usageLabel);
        usageLabel1 = findViewById(R.id.usageLabel1);
        ipLabel = findViewById(R.id.ipLabel);
        btnLogin = findViewById(R.id.btnLogin);
        changeLocation = findViewById(R.id.changeLocation);


        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        // A peek height of 0 hides the sheet completely when collapsed; the callback below
        // restores it on every collapse.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setPeekHeight(0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        // Switches the list to the "normal" group. Each row carries its array index as a string
        // and an empty marker, which the row click handler turns back into finalLocation and
        // serverType 0. country, flag and pingip must have equal lengths, or the loop throws
        // partway and the list stays as it was. A null nodesModel or adapter lands in the catch,
        // so only the button backgrounds change.
        segOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONArray country = nodesModel.getJSONObject("normal").getJSONArray("country");
                    JSONArray flag = nodesModel.getJSONObject("normal").getJSONArray("flag");
                    JSONArray serviceIP = nodesModel.getJSONObject("normal").getJSONArray("pingip");

                    List<TempModel> tempModels = new ArrayList<>();

                    for (int i = 0; i < country.length(); i++) {
                        TempModel tempModel = new TempModel(country.getString(i),
                                flag.getString(i), "", serviceIP.getString(i) ,"", ""+i, 1, -1, 0, 0);
                        tempModels.add(tempModel);
                    }

                    mAdapterLeft.update(tempModels);
                    // Pings each row's address; replies fill in the rows' ping values as they
                    // arrive.
                    doOtherPing(tempModels);

                } catch (Exception ignored) {

                }

                segOne.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_login));
                segTwo.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_right));
            }

        });

        // Does the same as segOne for the "streaming" group. Rows also carry the streaming service
        // name and the marker "2", which makes the row click set serverType 1.
        segTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONArray country = nodesModel.getJSONObject("streaming").getJSONArray("country");
                    JSONArray flag = nodesModel.getJSONObject("streaming").getJSONArray("flag");
                    JSONArray streamingService = nodesModel.getJSONObject("streaming").getJSONArray("streamingService");
                    JSONArray serviceIP = nodesModel.getJSONObject("streaming").getJSONArray("pingip");

                    List<TempModel> tempModels = new ArrayList<>();

                    for (int i = 0; i < country.length(); i++) {

                        TempModel tempModel = new TempModel(country.getString(i), flag.getString(i), streamingService.getString(i), serviceIP.getString(i), "2", ""+i, 1, -1, 0, 1);

                        tempModels.add(tempModel);
                    }

                    mAdapterLeft.update(tempModels);
                    doOtherPing(tempModels);
                } catch (Exception ignored) {
                }

                segOne.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_left));
                segTwo.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_login));
            }

        });

        // Opens the server sheet on the "normal" group, installing a fresh adapter and row click
        // handler on every tap. Choosing a row collapses the sheet, sets serverType from the row's
        // marker and finalLocation from its index, and copies its ping text without the " - "
        // prefix. It then calls okConnectNow. Example: tapping the third streaming row gives
        // serverType 1 and finalLocation 2.
        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    segOne.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_login));
                    segTwo.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.rounded_button_right));


                    mBottomSheetBehavior.setPeekHeight(0);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    mAdapterLeft = new RecyclerAdapter(HomeActivity.this);
                    mBottomSheetRecyclerLeft.setAdapter(mAdapterLeft);
                    mAdapterLeft.setOnClickInterface(new RecyclerAdapter.OnClickInterface() {
                        @Override
                        public void onClick(final TempModel tempModel) {

                            mBottomSheetBehavior.setPeekHeight(0);
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            // Streaming rows are built with the marker "2"; normal rows carry an
                            // empty one.
                            if (tempModel.getPassword().equalsIgnoreCase("2")){
                                serverType = 1 ;
                            }else {
                                serverType = 0 ;
                            }

                            finalLocation = Integer.parseInt(tempModel.getUsername());
                            pingLable.setText(tempModel.getPingValue().replaceAll(" - ",""));

                            okConnectNow();
                        }
                    });


                    JSONArray country = nodesModel.getJSONObject("normal").getJSONArray("country");
                    JSONArray flag = nodesModel.getJSONObject("normal").getJSONArray("flag");
                    JSONArray serviceIP = nodesModel.getJSONObject("normal").getJSONArray("pingip");


                    List<TempModel> tempModels = new ArrayList<>();

                    for (int i = 0; i < country.length(); i++) {

                        TempModel tempModel = new TempModel(country.getString(i), flag.getString(i), "", serviceIP.getString(i) ,"", ""+i, 1, -1, 0, 0);

                        tempModels.add(tempModel);
                    }

                    mAdapterLeft.update(tempModels);

                    doOtherPing(tempModels);


                    // Hands the sheet and its recycler view to BottomSheetBehaviorRecyclerManager;
                    // a new manager is created on each tap.
                    BottomSheetBehaviorRecyclerManager manager = new BottomSheetBehaviorRecyclerManager<>(mParent, mBottomSheetBehavior, mBottomSheetView);
                    manager.addControl(mBottomSheetRecyclerLeft);
                    manager.create();

                } catch (Exception ignored) {
                }

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While connected the button reads DISCONNECT and ends the tunnel. Otherwise,
                // isActivePlan is cleared in onCreate when the plan has expired or its date cannot
                // be read. The button then opens the renew screen instead of connecting.
                if (mService != null && mService.getState() == VpnStateService.State.CONNECTED) {
                    mService.disconnect();
                } else if (isActivePlan){
                    // Slot 1 is read again here because updateScreen may have created or changed
                    // it since onCreate.
                    VpnProfileDataSource dataSource = new VpnProfileDataSource(HomeActivity.this);
                    dataSource.open();
                    profile = dataSource.getVpnProfile(1);
                    dataSource.close();
                    if (profile == null){
                        Toast.makeText(HomeActivity.this ,"Choose Destination", Toast.LENGTH_SHORT).show();
                    }else {

                        try {
                            // Saves the counters at connect time as baselines for mStatusChecker;
                            // if that fails the baselines are "0", so the usage shows the device
                            // totals.
                            long dLogin = TrafficStats.getTotalRxBytes();
                            long uLogin = TrafficStats.getTotalTxBytes();
                            Prefs.savePref(HomeActivity.this, dLogin + "", "download");
                            Prefs.savePref(HomeActivity.this, uLogin + "", "upload");

                        } catch (Exception ignored) {
                            Prefs.savePref(HomeActivity.this, "0", "download");
                            Prefs.savePref(HomeActivity.this, "0", "upload");

                        }

                        // The tunnel is started through VpnProfileControlActivity, which receives
                        // the profile's UUID.
                        Intent intent = new Intent(HomeActivity.this, VpnProfileControlActivity.class);
                        intent.setAction(VpnProfileControlActivity.START_PROFILE);
                        intent.putExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID,
                                profile.getUUID().toString());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, RenewActivity.class);
                    startActivity(intent);
                }

            }
        });

        // An empty or "None" expiry counts as having no active plan.
        String expiryDate = preferences.getString("expireDate", "");

        if (!expiryDate.isEmpty() && !expiryDate.equalsIgnoreCase("None")){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Text from the first dot onward is dropped so a fractional-seconds suffix does
                // not break the pattern; a missing currentDate fails to parse and lands in the
                // catch.
                expiryDate = expiryDate.split("\\.")[0];
                String currentDate = preferences.getString("currentDate", "");
                currentDate = currentDate.split("\\.")[0];
                Date eDate = dateFormat.parse(expiryDate);
                Date cDate = dateFormat.parse(currentDate);

                // The plan counts as expired when the current date equals or follows the expiry
                // date.
                if(cDate.compareTo(eDate) >= 0) {
                    isActivePlan = false ;
                    Intent intent = new Intent(HomeActivity.this, RenewActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isActivePlan = false ;
                Intent intent = new Intent(HomeActivity.this, RenewActivity.class);
                startActivity(intent);
            }
        } else {
            isActivePlan = false ;
            Intent intent = new Intent(HomeActivity.this, RenewActivity.class);
            startActivity(intent);
        }

    }


    /**
     * The service can connect before or after onStart. Here the listener is registered only when
     * mVisible is set, and onStart registers only when mService exists, so whichever of the two
     * happens second does the registering.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            // Clearing mService makes btnLogin, onStart and onStop skip the service until it
            // connects again.
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();

            if (mVisible) {
                mService.registerListener(HomeActivity.this);
                updateView();
            }
        }

    };

    /**
     * Runs the first update at once on the caller's thread; the runnable then keeps posting the
     * next one itself.
     */
    private void startRepeatingTask() {
        mStatusChecker.run();
    }

    private void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Copies the entry at finalLocation from the group chosen by serverType into the location
     * label and the connection fields, then writes them into profile slot 1 through loadProfile.
     * Example: serverType 0 and finalLocation 1 take index 1 of each "normal" array. Called after
     * each node response and before each switch made from the sheet.
     */
    private void updateScreen() {
        try {
            if (serverType == 0){
                JSONArray country = nodesModel.getJSONObject("normal").getJSONArray("country");
                JSONArray url = nodesModel.getJSONObject("normal").getJSONArray("url");
                JSONArray username = nodesModel.getJSONObject("normal").getJSONArray("username");
                JSONArray password = nodesModel.getJSONObject("normal").getJSONArray("password");
                JSONArray pingip = nodesModel.getJSONObject("normal").getJSONArray("pingip");


                locationLable.setText(country.getString(finalLocation));
                gateway = url.getString(finalLocation);
                serverName = country.getString(finalLocation);
                userName = username.getString(finalLocation);
                this.password = password.getString(finalLocation);
                pingIP = pingip.getString(finalLocation);

            }else {
                JSONArray country = nodesModel.getJSONObject("streaming").getJSONArray("country");
                JSONArray url = nodesModel.getJSONObject("streaming").getJSONArray("url");
                JSONArray username = nodesModel.getJSONObject("streaming").getJSONArray("username");
                JSONArray password = nodesModel.getJSONObject("streaming").getJSONArray("password");
                JSONArray pingip = nodesModel.getJSONObject("streaming").getJSONArray("pingip");

                locationLable.setText(country.getString(finalLocation));
                gateway = url.getString(finalLocation);
                serverName = country.getString(finalLocation);
                userName = username.getString(finalLocation);
                this.password = password.getString(finalLocation);
                pingIP = pingip.getString(finalLocation);
            }
        }catch (Exception ex){
            // An index past the end of an array or a missing key lands here. The fields keep their
            // previous values and profile slot 1 is left as it is.
            Log.e(TAG, "updateScreen: " , ex);
            locationLable.setText("Error :" + ex.getLocalizedMessage());
            return;
        }
        loadProfile();
    }

    /**
     * Applies the chosen server: fills the fields and the profile, stores them in preferences, and
     * one second later, on the UI thread's looper, ends the tunnel and starts it again with the
     * updated profile.
     */
    private void okConnectNow() {

        updateScreen();

        // Saves the current field values; if updateScreen failed, these are still the previous
        // server's values.
        shared_server_value(serverName, userName, password, gateway);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadOtherVPN();
            }
        }, 1000);
    }

    /**
     * Ends the current tunnel, saves new traffic baselines as btnLogin does, and starts profile
     * slot 1 again by UUID, so the usage count starts over for the new server.
     */
    private void loadOtherVPN() {
        mService.disconnect();
        //trafficStats upload/ download prefs save
        try {
            long dLogin = TrafficStats.getTotalRxBytes();
            long uLogin = TrafficStats.getTotalTxBytes();
            Prefs.savePref(this, dLogin + "", "download");
            Prefs.savePref(this, uLogin + "", "upload");

        } catch (Exception ignored) {
            Prefs.savePref(this, "0", "download");
            Prefs.savePref(this, "0", "upload");
        }

        Intent intent = new Intent(this, VpnProfileControlActivity.class);
        intent.setAction(VpnProfileControlActivity.START_PROFILE);
        intent.putExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID,
                profile.getUUID().toString());
        startActivity(intent);
    }

    /**
     * Writes the current connection fields into profile slot 1. If the slot exists it is
     * overwritten and updated; otherwise a new profile with the same settings is inserted. The
     * name is the server name with dashes turned into spaces and then trimmed, so "-Paris-East"
     * becomes "Paris East".
     */
    private void loadProfile() {
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        profile = dataSource.getVpnProfile(1);
        if (profile != null) {
            Log.d(TAG, "onCreate: profile is NULL");
            profile.setName(serverName.replaceAll("-", " ").trim());
            profile.setUsername(userName);
            profile.setPassword(password);

            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);
            profile.setSplitTunneling(2);

            // selected apps
            int selectedApps = preferences.getInt("selectedapps", 0);
            if (selectedApps == 1) {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            } else if (selectedApps == 2) {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            } else {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }

            dataSource.updateVpnProfile(profile);
        }

        // Only reached with a null profile when slot 1 did not exist; after the update branch the
        // profile is non-null and only the log below runs.
        if (profile == null) {
            Log.d(TAG, "onCreate: profile is NULL");
            profile = new VpnProfile();
            profile.setName(serverName.replaceAll("-", " ").trim());
            profile.setUsername(userName);
            profile.setPassword(password);

            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);
            profile.setSplitTunneling(2);

            // selected apps
            int selectedApps = preferences.getInt("selectedapps", 0);
            if (selectedApps == 1) {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            } else if (selectedApps == 2) {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            } else {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }

            dataSource.insertProfile(profile);

        } else {
            Log.d(TAG, "onCreate: profile is not null : " + profile.getGateway());
        }
        // The data source stays open across both the read and the write and is closed once here.
        dataSource.close();
    }

    /**
     * Stores the selected server under fixed keys; pingIP comes from the field, not from a
     * parameter. apply changes the in-memory values at once and writes them to disk in the
     * background.
     */
    public void shared_server_value(String servername, String username, String password, String gateway) {
        editor.putString("servername", servername);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("gateway", gateway);
        editor.putString("pingIP", pingIP);

        editor.apply();

    }

    /**
     * Collapses the sheet; it has the signature of a view click handler.
     */
    public void close(View view) {
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * nextInt(1, 6) returns 1 to 5, so on average one call in five opens ShareActivity, and only
     * while the "dontShow" pref is empty. ThreadLocalRandom is available from API 21, which the
     * version check guards.
     */
    private void inAppReview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int randomValue = ThreadLocalRandom.current().nextInt(1, 6);
            if (randomValue == 3) {
                String result = Prefs.getPref(this, "dontShow");
                if (result.isEmpty()) {
                    Intent menuItem = new Intent(this, ShareActivity.class);
                    startActivity(menuItem);
                }
            }
        }
    }

    /**
     * Redraws the button, the status text and the animation for the service state. DISABLED stops
     * the usage loop; CONNECTED starts it and refetches the public IP, and DISCONNECTING also
     * refetches the IP. Called from stateChanged, onStart and onServiceConnected.
     */
    private void updateView() {
        VpnStateService.State state = mService.getState();
        Log.d(TAG, "updateView: state : " + state.name());
        switch (state) {

            case DISABLED:
                animation_view.pauseAnimation();
                btnLogin.setText("CONNECT");
                vpnStatus.setText("OFF");
                vpnStatus.setTextColor(ContextCompat.getColor(this, R.color.red_color));
                btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_red));
                // Resets the usage number to "00"; the unit label keeps its last value.
                usageLabel.setText("00");
                stopRepeatingTask();
                inAppReview();
                break;

            case CONNECTED:
                animation_view.playAnimation();
                btnLogin.setText("DISCONNECT");
                vpnStatus.setText("ON");
                vpnStatus.setTextColor(ContextCompat.getColor(this, R.color.orange_color));
                btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_orange));

                startRepeatingTask();
                inAppReview();
                new UpdateIpRequest().execute("");
                break;

            case CONNECTING:
                animation_view.playAnimation();
                btnLogin.setText("CONNECTING");
                // While connecting the status still reads OFF, and while disconnecting it still
                // reads ON.
                vpnStatus.setText("OFF");
                vpnStatus.setTextColor(ContextCompat.getColor(this, R.color.red_color));
                btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_red));
                break;

            case DISCONNECTING:
                animation_view.playAnimation();
                btnLogin.setText("DISCONNECTING");
                vpnStatus.setText("ON");
                vpnStatus.setTextColor(ContextCompat.getColor(this, R.color.orange_color));
                btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_red));
                inAppReview();
                new UpdateIpRequest().execute("");
                break;

            default:
                break;
        }
    }


    /**
     * Fetches the device's public IP as JSON on a background thread and shows its "ip" field, then
     * starts a ping to the current server. The current time in the query makes each request URL
     * different.
     */
    private class UpdateIpRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ipLabel.setText("IP: Loading");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "onPostExecute: " + s);
            try {
                // A null or non-JSON response makes this throw, so the label reads "IP: Error".
                JSONObject jsonObject = new JSONObject(s);
                ipLabel.setText("IP: " + jsonObject.getString("ip"));
            } catch (Exception ex) {
                Log.e(TAG, "onPostExecute: ", ex);
                ipLabel.setText("IP: Error");
            }

            // Runs whether or not the IP could be read.
            getPingValue();
        }

        @Override
        protected String doInBackground(String... strings) {
            long millis = System.currentTimeMillis();
            RequestHandler requestHandler = new RequestHandler();
            String ipUpdate = "https://api.ipify.org?format=json&time=" + millis;
            return requestHandler.sendGetRequest(ipUpdate);
        }
    }

    /**
     * Posts the app version and the userId and token from Prefs as a JSON object, then handles the
     * reply. Status 1 stores "data" in nodesModel and refreshes the screen and the IP label; 2
     * shows the server's msg; 3 shows a generic error. Any other value, or a parse failure, is
     * only logged.
     */
    private class Nodes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // the response carries server credentials, so only its size is logged
            Log.d(TAG, "onPostExecute: response length " + (s == null ? 0 : s.length()));

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getInt("status") == 1){
                    nodesModel = jsonObject.getJSONObject("data");
                    updateScreen();
                    new UpdateIpRequest().execute("");
                }else if (jsonObject.getInt("status") == 2){
                    Toast.makeText(HomeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else if (jsonObject.getInt("status") == 3){
                    Toast.makeText(HomeActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){
                Log.e(TAG, "onPostExecute: ", ex);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            Map<String, String> map = new HashMap<>();


            map.put("appVersion", "1.0.0");

            map.put("userId", Prefs.getPref(HomeActivity.this, "userId"));
            map.put("token", Prefs.getPref(HomeActivity.this, "token"));

            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(map, Map.class);

            RequestHandler requestHandler = new RequestHandler();
            return requestHandler.sendPostRequest("https://api.vpnservice.example/api/v1/getNodes", json);

        }
    }

    /**
     * Runs doPing on a new thread, off the UI thread; its exceptions are only printed.
     */
    public void getPingValue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doPing();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Pings pingIP five times with a one-second timeout, falling back to a fixed hostname while
     * pingIP is null. Each reachable reply replaces pingLable with the round-trip time rounded to
     * whole milliseconds, so 23.6 shows "24". The listener runs off the UI thread, which is why
     * the label is set through runOnUiThread.
     */
    private void doPing() throws Exception {
        String ipAddress = pingIP;
        if (ipAddress == null) {
            ipAddress = "google.com";
        }

        if (TextUtils.isEmpty(ipAddress)) {
            appendResultsText("Invalid Ip Address");
            return;
        }
        Ping.onAddress(ipAddress).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {
                if(pingResult != null && pingResult.isReachable){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pingLable.setText(String.format("%.0f", pingResult.getTimeTaken()));
                        }
                    });
                } else {
                    appendResultsText("");
                }
            }

            @Override
            public void onFinished(PingStats pingStats) {
                String resultText = String.format("%.2fms", pingStats.getMinTimeTaken());
                appendResultsText(resultText);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void appendResultsText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * VpnStateService calls this on each state change while the activity is registered.
     */
    @Override
    public void stateChanged() {
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mVisible = true;
        if (mService != null) {
            mService.registerListener(this);
            // Catches the screen up with any state change missed while it was stopped.
            updateView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisible = false;
        if (mService != null) {
            // The listener is removed while stopped so state changes do not touch hidden views.
            // onStart catches up with updateView, which starts the usage loop again if connected.
            mService.unregisterListener(this);
        }
        // Cancels the pending usage update; updateView starts the loop again if the tunnel is
        // still connected on return.
        stopRepeatingTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }


    /**
     * Starts five one-second pings for every row. Each reachable reply writes " - N ms" into that
     * row's model on the UI thread and asks mAdapterLeft to redraw the row, so a row shows its
     * latest reply. The " - " prefix is stripped again when a row is chosen.
     */
    private void doOtherPing(List<TempModel> tempModels) throws Exception {

        for (TempModel model: tempModels){

            String ipAddress = model.getIp();
            if (ipAddress == null) {
                ipAddress = "google.com";
            }

            Ping.onAddress(ipAddress).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
                @Override
                public void onResult(final PingResult pingResult) {
                    if(pingResult != null && pingResult.isReachable){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each loop pass captures its own model, so every reply updates
                                // the row it was sent for.
                                model.setPingValue(" - " + String.format("%.0f ms", pingResult.getTimeTaken()));
                                mAdapterLeft.updateModel(model);
                            }
                        });
                    }
                }

                @Override
                public void onFinished(PingStats pingStats) {

                }

                @Override
                public void onError(Exception e) {

                }
            });

        }

    }

}
