/*
 * Lists panic alerts from a GuardDetails list in the same custom_preq_row layout as contact
 * requests, but offers no actions: the accept and decline areas are hidden and a distance label is
 * shown instead. Each row shows the panic-type icon, the name or status, the timing and the
 * distance in kilometres. Tapping the row or its view text starts MapActivity with the alert's
 * person, location and panic id as Intent extras. The activity is started with the context given
 * to the constructor.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirovio.R;
import com.brirovio.activities.MapActivity;

import app.location.AppHelper;
import app.model.GuardDetails;

import java.util.ArrayList;

public class PanicAlertAdapter extends RecyclerView.Adapter<PanicAlertAdapter.PanicAlertViewHolder> {
    /**
     * The caller's list. getItemCount reads its size, and each click reads the row's entry when
     * the tap happens.
     */
    private ArrayList<GuardDetails> requests;
    /**
     * Kept only to build and start the MapActivity intent.
     */
    private Context context;

    public PanicAlertAdapter(Context context, ArrayList<GuardDetails> requests) {
        this.context = context;
        this.requests = requests;
    }

    @NonNull
    @Override
    public PanicAlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_preq_row, parent, false);
        return new PanicAlertViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PanicAlertViewHolder holder, final int position) {
        // Types "1" to "6" choose icons whose numbers differ from the type: "3" shows panic_2. Any
        // other type keeps the recycled holder's icon.
        if (requests.get(position).getPanicType().equals("1")) {
            holder.thumbnail.setImageResource(R.drawable.panic_5);
        } else if (requests.get(position).getPanicType().equals("2")) {
            holder.thumbnail.setImageResource(R.drawable.panic_1);
        } else if (requests.get(position).getPanicType().equals("3")) {
            holder.thumbnail.setImageResource(R.drawable.panic_2);
        } else if (requests.get(position).getPanicType().equals("4")) {
            holder.thumbnail.setImageResource(R.drawable.panic_3);
        } else if (requests.get(position).getPanicType().equals("5")) {
            holder.thumbnail.setImageResource(R.drawable.panic_4);
        } else if (requests.get(position).getPanicType().equals("6")) {
            holder.thumbnail.setImageResource(R.drawable.panic_6);
        }

        // A name whose parts are both empty leaves only the joining space, and the status shows
        // instead. Null parts still read "null null".
        String name = requests.get(position).getFirstName() + " " + requests.get(position).getLastName();
        if (!TextUtils.isEmpty(name.trim())) {
            holder.titleTextView.setText(name);
        } else {
            holder.titleTextView.setText(requests.get(position).getStatus());
        }
        holder.timingsTextView.setText(requests.get(position).getTimings());

        // Row taps are routed through the view text, so both paths launch the same map screen.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.viewTextView.performClick();
            }
        });

        // Each extra is read from the list entry at this bind's position when the tap happens, not
        // when the row was bound. IS_FROM_ACCEPTED is always sent as true.
        holder.viewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MapActivity.class)
                        .putExtra(AppHelper.EMAIL, requests.get(position).getEmail())
                        .putExtra(AppHelper.FIRST_NAME, requests.get(position).getFirstName())
                        .putExtra(AppHelper.LAST_NAME, requests.get(position).getLastName())
                        .putExtra(AppHelper.MOBILE, requests.get(position).getMobile())
                        .putExtra(AppHelper.ADDRESS, requests.get(position).getAddress())
                        .putExtra(AppHelper.CURRENT_LAT, requests.get(position).getCurrentLat())
                        .putExtra(AppHelper.CURRENT_LONG, requests.get(position).getCurrentLong())
                        .putExtra(AppHelper.PROFILE_PHOTO, requests.get(position).getProfilePhoto())
                        .putExtra(AppHelper.CLIENT_ID, requests.get(position).getClientId())
                        .putExtra(AppHelper.IS_FROM_ACCEPTED, true)
                        .putExtra(AppHelper.GENDER, requests.get(position).getGender())
                        .putExtra(AppHelper.ID_NUMBER, requests.get(position).getIdNumber())
                        .putExtra(AppHelper.PANIC_ID, requests.get(position).getPanicId()));
            }
        });

        // The shared layout's distance label is made visible here, and " KM" is appended to the
        // distance value, so "2.5" becomes "2.5 KM".
        holder.distanceTextView.setVisibility(View.VISIBLE);
        holder.distanceTextView.setText(requests.get(position).getDistance() + " KM");
        // Both buttons are hidden on every bind, since this list takes no accept or decline
        // action.
        holder.acceptLayout.setVisibility(View.GONE);
        holder.declineLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Caches the row's views once per inflation, adding the distance label that the other holders
     * do not look up.
     */
    public class PanicAlertViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout rootLayout, acceptLayout, declineLayout;
        protected ImageView thumbnail;
        protected TextView titleTextView, timingsTextView, viewTextView, distanceTextView;

        public PanicAlertViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(R.id.rootLayout);
            this.acceptLayout = itemView.findViewById(R.id.acceptLayout);
            this.declineLayout = itemView.findViewById(R.id.declineLayout);
            this.thumbnail = itemView.findViewById(R.id.commonThumbnail);
            this.titleTextView = itemView.findViewById(R.id.titleTextView);
            this.timingsTextView = itemView.findViewById(R.id.timingsTextView);
            this.viewTextView = itemView.findViewById(R.id.viewTextView);
            this.distanceTextView = itemView.findViewById(R.id.distanceTextView);
        }
    }
}
