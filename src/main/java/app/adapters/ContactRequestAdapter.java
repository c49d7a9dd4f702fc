/*
 * Lists contact requests from a GuardDetails list in the custom_preq_row layout, with a panic
 * icon, a name-or-status title and timing text. Accept and decline taps pass true or false, the
 * panic id and the position to the ResultCallback. Nothing here changes the buttons' visibility,
 * so they keep whatever the layout sets. Tapping the row or its view text opens the requester's
 * profile through UserProfileActivityV2.start.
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
import com.brirovio.activities.UserProfileActivityV2;

import app.listeners.ResultCallback;
import app.model.GuardDetails;

import java.util.ArrayList;

public class ContactRequestAdapter extends RecyclerView.Adapter<ContactRequestAdapter.ContactViewHolder> {
    /**
     * The caller's list, read at bind time, so changes need an adapter notify before rows reflect
     * them.
     */
    private ArrayList<GuardDetails> requests;
    private ResultCallback listener;

    public ContactRequestAdapter(Context context, ArrayList<GuardDetails> requests, ResultCallback callback) {
        this.requests = requests;
        this.listener = callback;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_preq_row, parent, false);
        return new ContactViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, final int position) {
        // Fetched once, so the icon, the handlers and the profile launch all use the same
        // GuardDetails object for this bind.
        GuardDetails request = requests.get(position);
        // Types "1" to "6" map to icons whose numbers differ from the type: "2" shows panic_1. Any
        // other type leaves the recycled holder's previous icon.
        if (request.getPanicType().equals("1")) {
            holder.thumbnail.setImageResource(R.drawable.panic_5);
        } else if (request.getPanicType().equals("2")) {
            holder.thumbnail.setImageResource(R.drawable.panic_1);
        } else if (request.getPanicType().equals("3")) {
            holder.thumbnail.setImageResource(R.drawable.panic_2);
        } else if (request.getPanicType().equals("4")) {
            holder.thumbnail.setImageResource(R.drawable.panic_3);
        } else if (request.getPanicType().equals("5")) {
            holder.thumbnail.setImageResource(R.drawable.panic_4);
        } else if (requests.get(position).getPanicType().equals("6")) {
            holder.thumbnail.setImageResource(R.drawable.panic_6);
        }

        // The lambdas capture this bind's request and position, so a tap reports the row as it was
        // bound.
        holder.acceptLayout.setOnClickListener(view -> {
            if (listener != null) listener.onResult(true, request.getPanicId(), position);
        });

        holder.declineLayout.setOnClickListener(view -> {
            if (listener != null) listener.onResult(false, request.getPanicId(), position);
        });

        String name = request.getFirstName() + " " + request.getLastName();
        // A name whose parts are both empty leaves only the joining space, and the status shows.
        if (!TextUtils.isEmpty(name.trim())) {
            holder.titleTextView.setText(name);
        } else {
            holder.titleTextView.setText(request.getStatus());
        }
        holder.timingsTextView.setText(request.getTimings());
        // Row taps are forwarded to the view text, so both paths start the profile screen through
        // one handler.
        holder.rootLayout.setOnClickListener(view -> holder.viewTextView.performClick());
        // Opens the profile for the bound request, passing false as the last argument to
        // UserProfileActivityV2.start.
        holder.viewTextView.setOnClickListener(view -> UserProfileActivityV2.start(view.getContext(), request, false));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout rootLayout, acceptLayout, declineLayout;
        protected ImageView thumbnail;
        protected TextView titleTextView, timingsTextView, viewTextView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(R.id.rootLayout);
            this.acceptLayout = itemView.findViewById(R.id.acceptLayout);
            this.declineLayout = itemView.findViewById(R.id.declineLayout);
            this.thumbnail = itemView.findViewById(R.id.commonThumbnail);
            this.titleTextView = itemView.findViewById(R.id.titleTextView);
            this.timingsTextView = itemView.findViewById(R.id.timingsTextView);
            this.viewTextView = itemView.findViewById(R.id.viewTextView);
        }
    }
}
