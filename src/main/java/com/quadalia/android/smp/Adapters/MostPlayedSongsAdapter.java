/*
 * Shows most-played tracks as cards with artist, title and either album art or a fallback picture,
 * and works in two modes. In normal mode a tap moves the track to the top, rebinds all rows with a
 * fade-in on the first card, and asks the host to play index 0. A long press starts selection
 * mode. In that mode taps add or remove tracks in toDeleteSongs, and the card stroke shows the
 * accent colour. deleteSelectedTracks or shareSelectedTracks ends the mode and clears the
 * selection. Album art and fallback choices live in static maps shared by all instances of the
 * adapter.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.quadalia.android.smp.Audio;
import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.R;
import com.quadalia.android.smp.Utilitys.HandyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MostPlayedSongsAdapter extends RecyclerView.Adapter<MostPlayedSongsAdapter.TrackReady> {



    /**
     * Five fallback pictures keyed 0 to 4. Lookups take an index modulo 5, so any number of tracks
     * cycles through them.
     */
    private final HashMap<Integer,Integer> tracksImages = new HashMap<Integer,Integer>(){
        {
            put(0,R.drawable.image18_min);
            put(1,R.drawable.image8_min);
            put(2,R.drawable.image12_min);
            put(3,R.drawable.image13_min);
            put(4,R.drawable.image14_min);
        }
    };
    /**
     * Static cache of decoded album art keyed by track id. Art found once is not looked up again
     * while the class stays loaded.
     */
    public static HashMap<String,Bitmap> existedAlbumArts = new HashMap<>();
    /**
     * Set by a normal tap. onBindViewHolder fades in position 0 once and then clears the flag.
     */
    boolean animateFirstItem;
    private Context context;
    private FragmentActivity activity;
    ArrayList<Audio> tracks;
    PlayPauseReadySong playPauseReadySong;
    boolean deleteSelectionMode = false;
    /**
     * Static map from track title to a fallback drawable id, or -1 once real art was found. It is
     * keyed by title, so tracks with the same title share one entry.
     */
    public static HashMap<String,Integer> staticTrackImg = new HashMap<>();
    ToggleDeleteChipHandler toggleDeleteChipHandler;
    /**
     * Tracks picked in selection mode. Because it is a set, each track is held once, and a second
     * tap removes it.
     */
    Set<Audio> toDeleteSongs = new HashSet<>();
    int shortAnimationDuration;

    public MostPlayedSongsAdapter(ArrayList<Audio> tracks, Context context, FragmentActivity activity, PlayPauseReadySong playPauseReadySong, ToggleDeleteChipHandler toggleDeleteChipHandler){
        this.tracks = tracks;
        this.context = context;
        this.activity = activity;
        this.playPauseReadySong = playPauseReadySong;
        this.toggleDeleteChipHandler = toggleDeleteChipHandler;

        // Retrieve and cache the system's default "short" animation time.
        shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Assigns fallbacks by list order. For example, the sixth track (index 5) gets key 5 % 5 =
        // 0, the same image as the first track.
        int imageIndex = 0;
        for(Audio track : tracks){
            staticTrackImg.put(track.getTitle(),tracksImages.get(imageIndex%5));
            imageIndex++;
        }
    }

    @NonNull
    @Override
    public TrackReady onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ready_toplay_song, parent, false);

        return new TrackReady(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  TrackReady holder, int position) {
        Audio track = tracks.get(position);
        String trackId = track.getTrack_id();

        // Only the first bind at position 0 after a tap fades in, because the flag is cleared
        // right here.
        if(animateFirstItem && position==0 ){
            crossfade(holder.trackImage);
            animateFirstItem=false;
        }
        // Resets the stroke first because holders are reused. The selection check at the end may
        // then override it.
        holder.cardViewContainer.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.browseBackground,R.color.browse_background));
        holder.artistName.setText(track.getArtist());
        holder.songTitle.setText(track.getTitle());

        // Cached art is used first. Otherwise art is looked up and, if found, cached and its title
        // marked with -1.
        if(MostPlayedSongsAdapter.existedAlbumArts.containsKey(trackId)){
            holder.trackImage.setImageBitmap(MostPlayedSongsAdapter.existedAlbumArts.get(trackId));
        }else{
            Bitmap tempAlbumArt = HandyTools.getAlbumArt(context,track.getTrack_id());
            if(tempAlbumArt != null){
                MostPlayedSongsAdapter.existedAlbumArts.put(trackId,tempAlbumArt);
                holder.trackImage.setImageBitmap(tempAlbumArt);
                MostPlayedSongsAdapter.staticTrackImg.put(track.getTitle(),-1);
            }else{
                // A title with no entry (its entry went with a deleted track of the same title)
                // takes the fallback image of its position.
                Integer image = MostPlayedSongsAdapter.staticTrackImg.get(track.getTitle());
                holder.trackImage.setImageResource(image != null ? image : tracksImages.get(position % 5));
            }
        }
        // Under the theme named "Theme 4", a colour matrix with saturation 0 draws the image in
        // greyscale.
        if(MainActivity.uiTheme.equals("Theme 4")){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.trackImage.setColorFilter(filter);
        }
        if(deleteSelectionMode && toDeleteSongs.contains(track)){
            holder.cardViewContainer.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.colorAccent,R.color.colorAccent));
        }

    }

    public ArrayList<Audio> getMostPlayedTracks(){
        return tracks;
    }

    /**
     * Returns a new list, so the caller keeps its contents after the selection is cleared.
     */
    public ArrayList<Audio> getToDeleteSongs(){ return new ArrayList<>(toDeleteSongs); }

    /**
     * With removeIt false this only leaves selection mode. With true it also removes the picked
     * tracks and their titles' fallback entries. Either way the selection is cleared and every row
     * is rebound, which resets the strokes.
     */
    public void deleteSelectedTracks(boolean removeIt){
        if(removeIt){
            tracks.removeAll(toDeleteSongs);
            for(Audio track: toDeleteSongs){
                MostPlayedSongsAdapter.staticTrackImg.remove(track.getTitle());
            }
        }
        deleteSelectionMode = false;
        toDeleteSongs.clear();
        this.notifyDataSetChanged();
    }



    /**
     * With doIt true, all picked tracks go into one share intent. Then selection mode ends the
     * same way as in deleteSelectedTracks.
     */
    public void shareSelectedTracks(boolean doIt){
        if(doIt){
            context.startActivity(HandyTools.createMultipleShareIntent(toDeleteSongs,activity));
        }
        deleteSelectionMode = false;
        toDeleteSongs.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Fades the view from 40% to full opacity over the system short animation time read in the
     * constructor.
     */
    private void crossfade(View view) {

        // Set the content view to 40% opacity and visible before the animation.
        view.setAlpha(0.4f);
        view.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        view.animate()
                .alpha(1f)
                .setDuration(shortAnimationDuration)
                .setListener(null);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public ArrayList<Audio> getTracks(){ return tracks; }

    public class TrackReady extends RecyclerView.ViewHolder {
        AppCompatTextView artistName;
        AppCompatTextView songTitle;
        AppCompatImageView trackImage;
        MaterialCardView cardViewContainer;
        Audio tempAudio;

        public TrackReady(@NonNull View itemView) {
            super(itemView);
            artistName = itemView.findViewById(R.id.artist_name);
            songTitle = itemView.findViewById(R.id.song_title);
            cardViewContainer = itemView.findViewById(R.id.cardView_container);
            trackImage = itemView.findViewById(R.id.track_image);
            cardViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The track is read by adapter position at tap time, since every normal tap
                    // reorders the list.
                    tempAudio = tracks.get(getAdapterPosition());
                    if(!deleteSelectionMode) {
                        // Moves the track to the front. For example, tapping C in [A, B, C] gives
                        // [C, A, B].
                        tracks.remove(tempAudio);
                        tracks.add(0, tempAudio);
                        animateFirstItem = true;
                        MostPlayedSongsAdapter.this.notifyDataSetChanged();
                        // The tapped track is now the first one; the holder's position is unknown
                        // until the rebind is done.
                        playPauseReadySong.onPlayReadySong(0);
                    }else{
                        // add returns false when the track is already picked, which turns the tap
                        // into an unpick and restores the normal stroke.
                        if(toDeleteSongs.add(tempAudio)){
                            cardViewContainer.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.colorAccent,R.color.colorAccent));
                        }else{
                            toDeleteSongs.remove(tempAudio);
                            cardViewContainer.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.browseBackground,R.color.browse_background));
                        }
                    }
                }
            });

            // A long press starts selection mode with this card picked and tells the host through
            // onLongClick. Returning true consumes the press, so no tap is delivered after it.
            cardViewContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // onDelete Selection Mode
                    deleteSelectionMode = true;
                    toDeleteSongs.add(tracks.get(getAdapterPosition()));
                    cardViewContainer.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.colorAccent,R.color.colorAccent));
                    toggleDeleteChipHandler.onLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * onPlayReadySong receives the list index to play, which the tap handler always passes as 0.
     */
    public interface PlayPauseReadySong{
        void onPlayReadySong(int index);
        void onPauseReadySong();
    }

    public interface ToggleDeleteChipHandler{
        void onLongClick();
    }
}
