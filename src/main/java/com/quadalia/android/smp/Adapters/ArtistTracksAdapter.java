/*
 * Lists an artist's tracks in a RecyclerView, one row per Audio with artist, title, duration, a
 * play/pause button and a share button. The adapter does not play anything itself. The play button
 * flips the adapter-wide isPlaying flag, records the tapped row in previousTrackIndex and calls
 * the matching callback. onBindViewHolder reads the same two fields, so a rebound row still shows
 * the right icon. A tap elsewhere on a row opens the play page through MainActivity.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalia.android.smp.Audio;
import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.R;
import com.quadalia.android.smp.Utilitys.HandyTools;

import java.util.ArrayList;

public class ArtistTracksAdapter extends RecyclerView.Adapter<ArtistTracksAdapter.TrackHolder> {

    /**
     * The constructor replaces this with the caller's list by reference, so changes the caller
     * makes appear after a notify call.
     */
    public ArrayList<Audio> tracks = new ArrayList<>();
    public PlayTrackClickHandler playTrackClickHandler;
    public PauseTrackClickHandler pauseTrackClickHandler;
    Context context;
    private FragmentActivity activity;
    /**
     * One flag for the whole list: it is true while the row at previousTrackIndex is playing.
     */
    private boolean isPlaying = false;
    /**
     * Row of the last play/pause tap. It starts at 0, so a first tap on row 0 counts as a tap on
     * the same row.
     */
    private int previousTrackIndex = 0;

    public ArtistTracksAdapter(ArrayList<Audio> data,Context context,FragmentActivity activity,PlayTrackClickHandler playTrackClickHandler,PauseTrackClickHandler pauseTrackClickHandler){
        tracks = data;
        this.context = context;
        this.activity = activity;
        this.playTrackClickHandler = playTrackClickHandler;
        this.pauseTrackClickHandler = pauseTrackClickHandler;
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_layout, parent, false);

        return new  TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {

        Audio track = tracks.get(position);

        holder.artistName.setText(track.getArtist());


        holder.trackName.setText(track.getTitle());

        holder.duration.setText(track.getDuration());

        // The playing row keeps its pause icon when it is bound again; every other row shows play.
        holder.playBtn.setImageDrawable(context.getDrawable(isPlaying && position == previousTrackIndex ? R.drawable.ic_pause_black_32dp : R.drawable.ic_play_arrow_36dp));

    }


    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class TrackHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        AppCompatTextView artistName;
        AppCompatTextView trackName;
        AppCompatTextView duration;
        AppCompatImageButton playBtn;
        AppCompatImageButton shareBtn;

        TrackHolder(View itemView) {

            super(itemView);

            artistName = itemView.findViewById(R.id.track_artist_name);
            trackName = itemView.findViewById(R.id.track_name);
            duration =itemView.findViewById(R.id.duration);

            playBtn = itemView.findViewById(R.id.play_btn);
            playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a different row first clears the play state and rebinds the old row
                // back to the play icon. For example, with row 2 playing, a tap on row 5 rebinds
                // row 2, then takes the play branch below for row 5.
                if(getAdapterPosition()!= previousTrackIndex) {
                    isPlaying = false;
                    notifyItemChanged(previousTrackIndex);

                }
                // isPlaying still holds the state before this tap: true pauses, false starts
                // playback at this position.
                if(isPlaying){
                    playBtn.setImageDrawable(context.getDrawable(R.drawable.ic_play_arrow_36dp));
                    pauseTrackClickHandler.onPauseTrack();
                }else{
                    playBtn.setImageDrawable(context.getDrawable(R.drawable.ic_pause_black_32dp));
                    playTrackClickHandler.onPlay(getAdapterPosition());
                }
                // The flip happens after the callback, so the next tap on the same row takes the
                // other branch.
                isPlaying = !isPlaying;
                previousTrackIndex =getLayoutPosition();
                }
            });
            shareBtn = itemView.findViewById(R.id.share_button);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a share intent for this row's track with HandyTools and starts it
                    // from the adapter's context.
                    context.startActivity(HandyTools.createShareIntent(tracks.get(getAdapterPosition()),activity));
                }
            });

            // Tapping outside the buttons is handled by the holder's own onClick below.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            MainActivity.goToPlayPage();
        }
    }


    /**
     * Implemented by the host. index is the adapter position of the tapped row in tracks.
     */
    public interface PlayTrackClickHandler{
        void onPlay(int index);
    }
    public interface PauseTrackClickHandler{
        void onPauseTrack();
    }
}
