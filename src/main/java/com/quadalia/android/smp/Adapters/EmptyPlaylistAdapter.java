/*
 * Shows three placeholder rows, each inflated from the same empty-item layout and never bound to
 * any data, so a row looks the same at every position.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalia.android.smp.R;

public class EmptyPlaylistAdapter extends RecyclerView.Adapter<EmptyPlaylistAdapter.TrackHolder> {

    private Context context;


    public EmptyPlaylistAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {

        // Inflates with the constructor's context rather than the parent's, so the row uses that
        // context's theme.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.empty_recyclerview_item, parent, false);

        return new  TrackHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at three and does not depend on any data.
        return 3;
    }

    /**
     * Left empty because placeholder rows have no per-position content.
     */
    @Override
    public void onBindViewHolder(@NonNull  TrackHolder holder, int position) {

    }


    class TrackHolder extends RecyclerView.ViewHolder {

        TrackHolder(View itemView) {

            super(itemView);

        }


    }

}
