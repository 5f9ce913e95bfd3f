/*
 * Shows a playlist's tracks and, in add-to-playlist mode, lets the user tick tracks into and out
 * of the playlist. Three lists work together. actualTracks feeds the rows and can be replaced by
 * swapData. playlistTracks is the editable playlist that checkboxes change, matching tracks by
 * title. oldTracks is a snapshot that getAddedTracks and getRemovedTracks compare against, and
 * updatePlayListParams takes a new one. Play and pause use one shared isPlaying flag and
 * previousTrackIndex, and the host receives actualTracks with the position.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalia.android.smp.Audio;
import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.PlayListFragment;
import com.quadalia.android.smp.R;
import com.quadalia.android.smp.Utilitys.HandyTools;

import java.util.ArrayList;

public class PlaylistTracksAdapter extends RecyclerView.Adapter<PlaylistTracksAdapter.TrackHolder> {


    private ArrayList<Audio> playlistTracks; //Use this To add or Modify playlist
    private ArrayList<Audio> actualTracks; //Use this TO fill the RecyclerView
    private ArrayList<Audio> oldTracks; // Use this To compare old playlist with the List after a modification
    public String playListName;
    public PlayPauseTrackClickHandler playPauseTrackClickHandler;
    private Context context;
    private FragmentActivity activity;
    private boolean isPlaying = false;
    /**
     * Row of the last play/pause tap. It defaults to 0.
     */
    private int previousTrackIndex;

    public PlaylistTracksAdapter(String playListName,ArrayList<Audio> data, Context context, FragmentActivity activity, PlayPauseTrackClickHandler playPauseTrackClickHandler){
        playlistTracks = data;
        this.context = context;
        this.activity = activity;
        this.playPauseTrackClickHandler = playPauseTrackClickHandler;
        // A shallow clone, so later adds and removes on playlistTracks leave the snapshot
        // unchanged while both share the same Audio objects.
        oldTracks = (ArrayList<Audio>) playlistTracks.clone();
        // The rows start by showing the playlist list object itself, until swapData replaces it.
        actualTracks = playlistTracks;
        this.playListName = playListName;
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_layout_checkable, parent, false);

        return new TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {

        Audio track = actualTracks.get(position);


        // Defaults for a reused holder are a hidden checkbox and a visible share button; add mode
        // flips both.
        holder.checkBox.setVisibility(View.GONE);
        holder.shareBtn.setVisibility(View.VISIBLE);

        if(PlayListFragment.addToPlaylistMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.shareBtn.setVisibility(View.GONE);
            boolean contains=false;
            // The box is ticked when any playlist track has the same title text, not the same
            // object.
            for (Audio track1: playlistTracks) {

                if (track1.getTitle().contentEquals(track.getTitle())) {
                    holder.checkBox.setChecked(true);
                    contains = true;
                    break;
                }
            }
           // Unticks explicitly because a reused checkbox may still be ticked from another row.
           if(!contains) holder.checkBox.setChecked(false);
        }

        holder.artistName.setText(track.getArtist());

        holder.trackName.setText(track.getTitle());

        holder.duration.setText(track.getDuration());

        // The playing row keeps its pause icon when it is bound again.
        holder.playBtn.setImageDrawable(context.getDrawable(isPlaying && position == previousTrackIndex ? R.drawable.ic_pause_black_32dp : R.drawable.ic_play_arrow_36dp));
    }
    @Override
    public int getItemCount() { if(actualTracks == null) return 0; return actualTracks.size(); }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public String getPlayListName(){
        return playListName;
    }

    /**
     * Tracks in the playlist now but not in the snapshot, matched by Audio.equals. For example,
     * with old [A, B] and now [B, C], the result is [C].
     */
    public ArrayList<Audio> getAddedTracks(){
        ArrayList<Audio> toAdd = (ArrayList<Audio>) playlistTracks.clone();
        toAdd.removeAll(oldTracks);
        return toAdd;
    }

    /**
     * The reverse comparison: with old [A, B] and now [B, C], the result is [A].
     */
    public ArrayList<Audio> getRemovedTracks(){
        ArrayList<Audio> toRemove = (ArrayList<Audio>) oldTracks.clone();
        toRemove.removeAll(playlistTracks);
        return toRemove;
    }

    /**
     * Replaces only the displayed list. playlistTracks and the snapshot are untouched, so ticks
     * keep editing the same playlist.
     */
    public void swapData(ArrayList<Audio> newTracks){
        actualTracks = newTracks;
        this.notifyDataSetChanged();
    }

    /**
     * Makes the current playlist the new baseline, so both diff methods return empty lists until
     * it changes again.
     */
    public void updatePlayListParams(){
        oldTracks = (ArrayList<Audio>) playlistTracks.clone();
    }

    class TrackHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        AppCompatTextView artistName;
        AppCompatTextView trackName;
        AppCompatTextView duration;
        AppCompatCheckBox checkBox;
        AppCompatImageButton playBtn;
        AppCompatImageButton shareBtn;

        TrackHolder(View itemView) {

            super(itemView);

            artistName = itemView.findViewById(R.id.track_artist_name);
            trackName = itemView.findViewById(R.id.track_name);
            duration =itemView.findViewById(R.id.duration);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setChecked(false);
            // Every holder gets the listener, as holders made outside add mode are reused in it;
            // the checkbox is only shown, and set while binding, in add mode.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking adds the track at this row of PlayListFragment.audioList, unless a
                    // track with that title is already in the playlist. NO_POSITION skips holders
                    // that have no adapter position.
                    if (isChecked) {
                        if(getAdapterPosition()!= RecyclerView.NO_POSITION){
                            final Audio currentTrack = PlayListFragment.audioList.get(getLayoutPosition());
                            boolean contains=false;
                            for (Audio track1: playlistTracks) {

                                if (track1.getTitle().contentEquals(currentTrack.getTitle())) {
                                    contains = true;
                                    break;
                                }
                            }
                            if(!contains) playlistTracks.add(currentTrack);
                        }
                    } else {
                        // Unticking removes the first playlist track with the same title. If pos
                        // reaches the list size, no title matched and nothing is removed.
                        if(getAdapterPosition()!= RecyclerView.NO_POSITION) {
                            final Audio currentTrack = PlayListFragment.audioList.get(getLayoutPosition());
                            int pos = 0;
                            for (Audio track1 : playlistTracks) {

                                if (track1.getTitle().contentEquals(currentTrack.getTitle()))
                                    break;

                                pos++;
                            }
                            if (pos != playlistTracks.size()) {
                                playlistTracks.remove(pos);
                            }
                        }
                    }
                }
            });

            playBtn = itemView.findViewById(R.id.play_btn);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a different row clears the play state and rebinds the old row to
                    // the play icon before handling this one.
                    if(getAdapterPosition()!= previousTrackIndex) {
                        isPlaying = false;
                        notifyItemChanged(previousTrackIndex);

                    }
                    if(isPlaying){
                        playBtn.setImageDrawable(context.getDrawable(R.drawable.ic_play_arrow_36dp));
                        playPauseTrackClickHandler.onPauseTrack();
                    }else{
                        playBtn.setImageDrawable(context.getDrawable(R.drawable.ic_pause_black_32dp));
                        // Passes actualTracks so the host plays from the list that is displayed.
                        playPauseTrackClickHandler.onPlay(getAdapterPosition(),actualTracks);
                    }
                    isPlaying = !isPlaying;
                    previousTrackIndex =getAdapterPosition();
                }
            });
            shareBtn = itemView.findViewById(R.id.share_button);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(HandyTools.createShareIntent(actualTracks.get(getAdapterPosition()),activity));
                }
            });
            // Tapping outside the checkbox and buttons opens the play page through MainActivity.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MainActivity.goToPlayPage();
        }
    }

    /**
     * onPlay receives the adapter position together with the displayed list it indexes into.
     */
    public interface PlayPauseTrackClickHandler {
        void onPlay(int position,ArrayList<Audio> trackList);
        void onPauseTrack();
    }
}
