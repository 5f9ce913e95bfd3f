/*
 * Feeds a RecyclerView with playlist names mixed with native ads, and handles picking a playlist
 * or marking playlists for deletion. The constructor and swapPlaylists copy the names, and
 * insertAds rebuilds playlistsAndAds from that copy; getItemViewType, onBindViewHolder and
 * getItemCount then read that list by position. A click on a PlaylistHolder either reports the
 * playlist to the PlayListClickHandler and moves the highlighted row, or, in delete mode, toggles
 * the name in a set that finishDeleteMode later removes from the list. The delete flag and the set
 * are static, so every instance of this adapter shares them.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.PlayListFragment;
import com.quadalia.android.smp.R;
import com.quadalia.android.smp.Utilitys.HandyTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The two row types; getItemViewType picks one from the class of the item at a position.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 2;
    private static final int MENU_ITEM_VIEW_TYPE = 1;
    /**
     * The adapter's own copy of the names, used as the source for every insertAds rebuild.
     */
    public ArrayList<String> playLists;
    /**
     * Names and UnifiedNativeAd objects in display order; every position-based method reads this
     * list, so it must be rebuilt before notifying.
     */
    public  ArrayList<Object> playlistsAndAds = new ArrayList<>();
    /**
     * Names marked in delete mode. Static, so all adapters share it and it persists across
     * instances until it is cleared.
     */
    static Set<String> playlistsToDelete = new HashSet<>();
    static boolean deleteSelectionMode;
    /**
     * Position in playlistsAndAds of the highlighted row. It holds the default 0 until the first
     * click sets it, and finishDeleteMode sets it to -1 when the highlighted playlist is deleted.
     */
    public int activatedLayout;

    /**
     * Stays true until the first click. While it is true, binding outside delete mode applies no
     * highlight styling, so no row looks selected before the user picks one.
     */
    boolean firstLaunch = true;




    Context context;
    public PlayListClickHandler playListClickHandler;
    Animation myAnim;

    @Override
    public int getItemViewType(int position) {
        // Ads are the only non-String entries, so the item's class decides the row type.
        Object recyclerViewItem = playlistsAndAds.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    public PlaylistsAdapter(ArrayList<String> playLists, Context context, PlayListClickHandler playListClickHandler) {
        // ArrayList.clone gives a shallow copy, so removeAll in finishDeleteMode changes this list
        // and not the caller's.
        this.playLists=(ArrayList<String>) playLists.clone();
        this.context=context;
        this.playListClickHandler=playListClickHandler;
        myAnim = AnimationUtils.loadAnimation(context,R.anim.popout_animation);
        // Must run after playLists is assigned, because insertAds reads it.
        insertAds();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Ad rows get their own layout and holder; every other type uses the playlist layout.
        if(viewType==UNIFIED_NATIVE_AD_VIEW_TYPE){
            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.natif_layout_artist_customized, parent, false);
            return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);
        }


        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item,parent,false);
        return new PlaylistHolder(v);

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(getItemViewType(position)==UNIFIED_NATIVE_AD_VIEW_TYPE){
            populateNativeAdView((UnifiedNativeAd)playlistsAndAds.get(position), ((UnifiedNativeAdViewHolder) holder).getAdView());
        }
        else {
            PlaylistHolder playlistHolder=(PlaylistHolder)holder;
            String currentPlaylist= (String) playlistsAndAds.get(position);
            playlistHolder.playlistName.setText(currentPlaylist);
            // The count comes from a static map in PlayListFragment, keyed by playlist name.
            playlistHolder.nbrOfTracks.setText(PlayListFragment.nbrOfTrackForPlaylist.get(currentPlaylist)+" tracks");

            // Holders are recycled and keep their previous row's styling. Each branch therefore
            // resets the stroke, and outside delete mode it also resets both image visibilities.
            if(!deleteSelectionMode)
            {
                if(!firstLaunch)
                {  Log.d("inside the adapter", "onBindViewHolder: delete mode = "+deleteSelectionMode);
                    playlistHolder.imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context, R.attr.browseBackground,R.color.browse_background));
                    // Only the row at activatedLayout shows the activated image; every other row
                    // shows the plain one.
                    if (activatedLayout == position)
                    {
                        playlistHolder.playlistPhotoActivated.setVisibility(View.VISIBLE);
                        playlistHolder.playlistPhoto.setVisibility(View.GONE);
                        playlistHolder.imageViewElevator.setCardElevation(5F);

                    } else {

                        playlistHolder.playlistPhotoActivated.setVisibility(View.GONE);
                        playlistHolder.playlistPhoto.setVisibility(View.VISIBLE);
                        playlistHolder.imageViewElevator.setCardElevation(5F);

                    }
                }

            }else {
                Log.d("inside the adapter", "onBindViewHolder: delete mode = "+deleteSelectionMode);
                // In delete mode only the stroke changes: accent when the name is marked,
                // background colour otherwise.
                if(!playlistsToDelete.contains(currentPlaylist))
                {
                    playlistHolder.imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context, R.attr.browseBackground,R.color.browse_background));

                }else {

                    playlistHolder.imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context, R.attr.colorAccent,R.color.colorAccent));

                }
            }

            // A saturation of 0 turns both playlist images grey under this theme.
            if(MainActivity.uiTheme.equals("Theme 4"))
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                playlistHolder.playlistPhoto.setColorFilter(filter);
                playlistHolder.playlistPhotoActivated.setColorFilter(filter);
            }



        }

    }

    /**
     * Replaces the copy, rebuilds the mixed list and rebinds every row.
     */
    public void swapPlaylists(ArrayList<String> data){
        playLists = (ArrayList<String>) data.clone();
        insertAds();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return playlistsAndAds.size();
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }



    /**
     * The flag is static, so this switches the mode for every adapter. A full rebind moves each
     * row to the stroke style of the new mode.
     */
    public void setDeleteSelectionMode(boolean deleteSelectionMode)
    {
        PlaylistsAdapter.deleteSelectionMode = deleteSelectionMode;
        notifyDataSetChanged();
    }

    /**
     * Removes the selected names from the copy, then rebuilds the mixed list. The removeAll on
     * playlistsAndAds is replaced by that rebuild. The selection is cleared so the next delete
     * round starts empty. The highlight moves with its playlist, and goes with it if it was deleted.
     */
    public void finishDeleteMode(){
        // Stores the highlighted item itself, since positions shift once names and ads are
        // removed. An index outside the list, such as -1, gives null.
        Object activated = activatedLayout >= 0 && activatedLayout < playlistsAndAds.size() ? playlistsAndAds.get(activatedLayout) : null;
        playLists.removeAll(playlistsToDelete);
        playlistsAndAds.removeAll(playlistsToDelete);
        playlistsToDelete.clear();
        insertAds();
        // indexOf returns -1 when the item was deleted, and no row sits at position -1.
        activatedLayout = playlistsAndAds.indexOf(activated);
        notifyDataSetChanged();
    }

    /**
     * Clears the marks but leaves deleteSelectionMode unchanged. It rebinds only when something
     * was marked, so accent strokes go away.
     */
    public void cancelDeleteMode(){
        if(playlistsToDelete.size()>0)
        {
            playlistsToDelete.clear();
            notifyDataSetChanged();

        }
        else{
            playlistsToDelete.clear();
        }

    }

    public boolean getDeleteSelctionMode()
    {
        return PlaylistsAdapter.deleteSelectionMode;
    }

    /**
     * Returns the live static set, not a copy, so callers see the adapter's marks and can change
     * them.
     */
    public Set<String> getPlaylistsToDelete(){
        return playlistsToDelete;
    }

    /**
     * Holds one playlist row and handles its clicks in both modes.
     */
    class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatTextView playlistName, nbrOfTracks;
        AppCompatImageView playlistPhoto, playlistPhotoActivated;
        MaterialCardView imageViewElevator;
        String playlistname;

        PlaylistHolder(@NonNull View itemView) {
            super(itemView);
            playlistName=itemView.findViewById(R.id.playlist_name);
            nbrOfTracks=itemView.findViewById(R.id.nbr_of_tracks);
            playlistPhoto=itemView.findViewById(R.id.playlist_card_view);
            playlistPhotoActivated= itemView.findViewById(R.id.playlist_card_view_activated);
            imageViewElevator = itemView.findViewById(R.id.imageView_elevator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // first we get the name of the clicked playlist
            playlistname=playlistName.getText().toString();
            // The stroke is reset first; delete mode then sets it again to match the new state.
            imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.browseBackground,R.color.browse_background));
            if(!deleteSelectionMode)
            {
                playListClickHandler.onPlaylistClick(playlistname);
                // The highlight moves when a different row is clicked, or on the first click. On
                // the first click activatedLayout still holds 0, so it must be set even when row 0
                // is clicked.
                if (activatedLayout != getAdapterPosition() || firstLaunch)
                {
                    if(!firstLaunch)
                    {
                        // Rebinds the previously highlighted row so it shows the plain image
                        // again. The first click skips this because no row was highlighted.
                        notifyItemChanged(activatedLayout);
                    }
                    activatedLayout=getAdapterPosition();
                    firstLaunch=false;
                }
                 // The clicked holder is styled directly rather than rebound. Its elevation of 16
                 // lasts until the row is bound again, when binding sets 5.
                 playlistPhotoActivated.setVisibility(View.VISIBLE);
                 playlistPhoto.setVisibility(View.GONE);
                 imageViewElevator.setCardElevation(16F);

            }
            else {
                // Set.add returns false when the name is already marked, so one click marks it and
                // the next unmarks it.
                if (playlistsToDelete.add(playlistName.getText().toString())) {
                     imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.colorAccent,R.color.colorAccent));

                }else
                    {
                        playlistsToDelete.remove(playlistname);
                         imageViewElevator.setStrokeColor(HandyTools.getColorByThemeAttr(context,R.attr.browseBackground,R.color.browse_background));
                    }
            }

        }

    }

    /**
     * Fills only the body, call-to-action and icon views, then attaches the ad.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.


        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Hands the ad to the view so the Mobile Ads SDK can handle impressions and clicks on the
        // registered asset views.
        adView.setNativeAd(nativeAd);
    }

    // spreads the "playlist" ads evenly between the playlists
    public void insertAds(){
        playlistsAndAds.clear();
        playlistsAndAds.addAll(playLists);
        if(MainActivity.mNativeAds!=null) {

            // Ads loaded for this screen are held in a static map in MainActivity under the
            // "playlist" key.
            ArrayList<UnifiedNativeAd> nativeAds = MainActivity.mNativeAds.get("playlist");
            int theNumberOfAds = nativeAds.size();

            // Ads are only placed when some are loaded and there are at least as many playlists as
            // ads. Otherwise the list shows playlists only.
            if(theNumberOfAds>0 && playlistsAndAds.size()>=theNumberOfAds) {
                // Example with 7 playlists and 2 ads: diff is 7/2 = 3, so ad 0 goes in at index 3.
                int gap = 0;
                int size = playLists.size();
                int diff = size / theNumberOfAds;
                gap = gap + diff;
                playlistsAndAds.add(gap, nativeAds.get(0));
                // The extra 1 counts the ad just inserted. Continuing the example, gap becomes 7
                // for ad 1, giving p p p A p p p A p. The last index never passes the current
                // size, so add stays in range.
                diff = diff + 1;
                for (int i = 1; i < theNumberOfAds; i++) {
                    gap = gap + diff;
                    playlistsAndAds.add(gap, nativeAds.get(i));
                }
            }
        }
    }

    /**
     * Receives the name of a playlist clicked outside delete mode.
     */
    public interface PlayListClickHandler{
        void onPlaylistClick(String playlistName);
    }

    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        /**
         * Registers each asset view with the UnifiedNativeAdView once per holder, so binding only
         * has to fill them.
         */
        UnifiedNativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

    }
}
