/*
 * Shows GuardDetails requests as RecyclerView rows, each with a panic-type icon, a name or status
 * title, a timing line and one accept or decline button. Taps never change the list here. Accept
 * and decline pass true or false, the panic id and the row position to the ResultCallback. A tap
 * elsewhere on the row passes only the position through onStatus.
 */
package app.adapters;

import android.content.Context;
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

import app.listeners.ResultCallback;
import app.model.GuardDetails;

import java.util.ArrayList;

public class AllRequestsAdapter extends RecyclerView.Adapter<AllRequestsAdapter.RequestViewHolder> {
    /**
     * The same list the caller passed in, not a copy. Its size is the row count and each index is
     * a row position, so the owner must notify the adapter after changing it.
     */
    private ArrayList<GuardDetails> requests;
    /**
     * May be null, and every click handler checks it before calling.
     */
    private ResultCallback listener;

    public AllRequestsAdapter(Context context, ArrayList<GuardDetails> requests, ResultCallback callback) {
        this.requests = requests;
        this.listener = callback;
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_allreq_row, parent, false);
        return new RequestViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder holder, final int position) {
        // Panic types "1" to "6" each pick one icon, and the drawable numbers do not follow the
        // type: type "1" shows panic_5. Any other value sets no image, so a recycled holder keeps
        // its previous icon.
        if(requests.get(position).getPanicType().equals("1")){
            holder.thumbnail.setImageResource(R.drawable.panic_5);
        }else if(requests.get(position).getPanicType().equals("2")){
            holder.thumbnail.setImageResource(R.drawable.panic_1);
        }else if(requests.get(position).getPanicType().equals("3")){
            holder.thumbnail.setImageResource(R.drawable.panic_2);
        }else if(requests.get(position).getPanicType().equals("4")){
            holder.thumbnail.setImageResource(R.drawable.panic_3);
        }else if(requests.get(position).getPanicType().equals("5")){
            holder.thumbnail.setImageResource(R.drawable.panic_4);
        }else if(requests.get(position).getPanicType().equals("6")){
            holder.thumbnail.setImageResource(R.drawable.panic_6);
        }

        // The handler keeps the position from this bind. The callback gets that row's panic id,
        // with true for accept and false for decline.
        holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onResult(true, requests.get(position).getPanicId(), position);
            }
        });
        holder.declineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onResult(false, requests.get(position).getPanicId(), position);
            }
        });

        // Exactly one of the two buttons is visible: a status of "request send" shows decline, and
        // any other status shows accept. Both branches set both views, so a recycled row never
        // keeps another row's buttons.
        if (requests.get(position).getStatus().equals("request send")) {
            holder.acceptLayout.setVisibility(View.GONE);
            holder.declineLayout.setVisibility(View.VISIBLE);
        } else {
            holder.acceptLayout.setVisibility(View.VISIBLE);
            holder.declineLayout.setVisibility(View.GONE);
        }

        // A name whose parts are both empty leaves only the joining space, and the status shows
        // instead.
        String name = requests.get(position).getFirstName() + " " + requests.get(position).getLastName();
        if (!TextUtils.isEmpty(name.trim())) {
            holder.titleTextView.setText(name);
        } else {
            holder.titleTextView.setText(requests.get(position).getStatus());
        }
        holder.timingsTextView.setText(requests.get(position).getTimings());

        // A tap on the row outside the buttons passes only the position to onStatus.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStatus(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding only sets values.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout rootLayout, acceptLayout, declineLayout;
        protected ImageView thumbnail;
        protected TextView titleTextView, timingsTextView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(R.id.rootLayout);
            this.acceptLayout = itemView.findViewById(R.id.acceptLayout);
            this.declineLayout = itemView.findViewById(R.id.declineLayout);
            this.thumbnail = itemView.findViewById(R.id.commonThumbnail);
            this.titleTextView = itemView.findViewById(R.id.titleTextView);
            this.timingsTextView = itemView.findViewById(R.id.timingsTextView);
            TextView viewTextView = itemView.findViewById(R.id.viewTextView);
        }
    }
}
