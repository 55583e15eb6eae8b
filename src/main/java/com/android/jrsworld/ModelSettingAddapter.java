/*
 * Adapts a list of ModelSettings to rows of item_settings and turns a tap on a row into starting
 * an activity. getView binds the name of the row and a click listener that calls open. open picks
 * the target class by comparing that name against fixed strings. The context inflates rows and the
 * activity starts screens; Menu passes itself as both.
 */
package com.android.jrsworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jrsworld.menu_items.About;
import com.android.jrsworld.menu_items.PrivacyPolicy;
import com.android.jrsworld.menu_items.Terms_condition;
import com.android.jrsworld.menu_items.WebViewA;

import java.util.ArrayList;

import org.strongswan.android.R;

/**
 * Rows of the menu and About lists. A tap opens the screen named by the row.
 */
public class ModelSettingAddapter extends BaseAdapter {
    private final Context context;
    private final Activity activity;
    private final ArrayList<ModelSettings> arrayList;

    public ModelSettingAddapter(Context context, Activity activity, ArrayList<ModelSettings> arrayList) {
        this.context = context;
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay tied to rows only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its text and listener are both overwritten below, so
        // no earlier target survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
        }
        final String name = arrayList.get(position).getName();
        ((TextView) convertView.findViewById(R.id.txtName)).setText(name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // name is captured per bind, so a recycled view opens the screen for the row it
                // now shows.
                open(name);
            }
        });
        return convertView;
    }

    private void open(String name) {
        Intent intent;
        switch (name) {
            case "Privacy Policy":
                intent = new Intent(activity, PrivacyPolicy.class);
                break;
            case "Terms & Conditions":
                intent = new Intent(activity, Terms_condition.class);
                break;
            // Only this case adds extras: the url from the website_url string and the name of the
            // row as the title.
            case "Visit Website":
                intent = new Intent(activity, WebViewA.class);
                intent.putExtra("url", activity.getString(R.string.website_url));
                intent.putExtra("title", name);
                break;
            case "About":
                intent = new Intent(activity, About.class);
                break;
            case "Redeem Coupon":
                intent = new Intent(activity, RedeemActivity.class);
                break;
            default:
                // An unknown name returns before startActivity, so the tap starts nothing.
                return;
        }
        activity.startActivity(intent);
    }
}
