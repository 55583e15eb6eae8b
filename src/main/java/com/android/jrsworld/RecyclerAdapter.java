/*
 * Binds a list of TempModel rows to item_list views, each showing a country name, a ping text, a
 * flag looked up by city name and an optional streaming label. Row taps go to a click listener
 * held in a static field, so the listener set last is used by every adapter instance. update
 * replaces the whole list, and updateModel swaps one row matched by country name. doOtherPing
 * pings a model's address and writes the time back through updateModel on the HomeActivity UI
 * thread.
 */
package com.android.jrsworld;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount is zero before the first update; update stores the caller's
     * list reference, which updateModel then edits in place.
     */
    private List<TempModel> mDataset = new ArrayList<>();
    /**
     * Used for resource lookups and cast to HomeActivity in doOtherPing, so ping updates need that
     * activity as the context.
     */
    private Context mContext;

    public RecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView country_name, pingResult, streamingService;
        public ImageView flag_img;
        public LinearLayout mContainer;

        public ViewHolder(View v) {
            super(v);
            this.country_name = v.findViewById(R.id.country_name);
            this.pingResult = v.findViewById(R.id.country_city);
            this.streamingService = v.findViewById(R.id.streamingService);
            this.flag_img = v.findViewById(R.id.flag_img);
            this.mContainer = v.findViewById(R.id.item_container);
        }

        public void update(final TempModel model) {
            pingResult.setText(model.getPingValue());

            // Hyphens become spaces, e.g. "United-States" shows as "United States".
            country_name.setText(model.getCountry_name().replaceAll("-", " ").trim());

            // flag drawables are named after the lower-cased city name
            String resourceName = (model.getCity_name() + "").toLowerCase().replaceAll("-", "_");
            // e.g. city "New-York" looks up drawable new_york; a null city becomes the name "null"
            // through the concatenation above.
            final int img_resourse = mContext.getResources().getIdentifier(resourceName, "drawable", mContext.getPackageName());
            flag_img.setImageDrawable(mContext.getResources().getDrawable(img_resourse));

            // Status 0 hides the streaming label, and any other status shows the country code in
            // it. Both branches set the click listener again on each bind, because the holder is
            // reused for different rows.
            if (model.getStatus() == 0) {
                streamingService.setVisibility(View.GONE);
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickInterface != null) {
                            mOnClickInterface.onClick(model);
                        }
                    }
                });
            } else {
                Log.d("ok", "workd");
                streamingService.setVisibility(View.VISIBLE);
                streamingService.setText(model.getCountrycode());
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickInterface != null) {
                            mOnClickInterface.onClick(model);
                        }
                    }
                });
            }


        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);

        return new RecyclerAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerAdapter.ViewHolder holder, int position) {
        final TempModel data = mDataset.get(position);
        holder.update(data);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Takes the caller's list as the new data and redraws every row.
     */
    public void update(List<TempModel> list) {
        this.mDataset = list;
        notifyDataSetChanged();
    }

    // interface with which the calling class can define what to do with click
    public interface OnClickInterface {
        void onClick(TempModel model);
    }

    /**
     * Static, so it is shared by all adapter instances and outlives any one of them.
     */
    private static OnClickInterface mOnClickInterface;

    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.mOnClickInterface = onClickInterface;
    }


    public interface OnClickInterface2 {
        void onClick(TempModel model);
    }

    private static OnClickInterface2 mOnClickInterface2;

    public void setOnClickInterface2(OnClickInterface2 onClickInterface2) {
        this.mOnClickInterface2 = onClickInterface2;
        Log.d("test", "working");
    }


    /**
     * Replaces the first row whose country name matches ignoring case, keeping its position: rows
     * A,B,C with a new B give index 1, so remove(1) and add(1) keep the order. With no match the
     * list is unchanged, but everything is still redrawn.
     */
    public void updateModel(TempModel model) {

        int index = -1;
        boolean found = false;
        for (TempModel tModel : mDataset) {
            index++;
            if (tModel.getCountry_name().equalsIgnoreCase(model.getCountry_name())) {
                found = true;
                break;
            }
        }
        if (found) {
            mDataset.remove(index);
            mDataset.add(index, model);
        }
        notifyDataSetChanged();
    }


    /**
     * Blocks the calling thread until the external ping process exits, then writes text built from
     * its exit value.
     */
    private void executeCommand(String pingIP, TextView pingTextView) {
        System.out.println("executeCommand");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mIpAddrProcess = runtime.exec("ping -c 1 -w 1 google.com");
            int mExitValue = mIpAddrProcess.waitFor();
            pingTextView.setText(String.format(" - %.2fms", mExitValue));
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
            System.out.println(" Exception:" + ignore);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }
    }

    private void doOtherPing(TempModel model) throws Exception {

        final String pingIP = model.getIp();

        // Falls back to google.com when the model has no IP, sending five pings with a one-second
        // timeout each.
        Ping.onAddress(pingIP != null ? pingIP : "google.com").setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {

            @Override
            public void onResult(final PingResult pingResult) {
                // Each reachable reply updates the row, so the shown time can change up to five
                // times; null or unreachable results leave it as is. The update is posted to the
                // UI thread because updateModel redraws views.
                if (pingResult != null && pingResult.isReachable) {
                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // "%.0f" rounds, so 23.6 ms is shown as " - 24 ms".
                            model.setPingValue(" - " + String.format("%.0f ms", pingResult.getTimeTaken()));
                            updateModel(model);
                        }
                    });
                }

            }

            // Summary statistics and errors are ignored; only the individual results update the
            // row.
            @Override
            public void onFinished(PingStats pingStats) {

            }

            @Override
            public void onError(Exception e) {

            }

        });
    }
}
