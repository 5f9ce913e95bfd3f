/*
 * Feeds a RecyclerView with artist rows, each showing a stock image, the artist name and a track
 * count, mixed with native ads. Row order comes from artistsNames, built from the map's keys.
 * rearangeAds inserts "ad N" keys into that list, and insertAdsInFeed stores the matching
 * UnifiedNativeAd under each key in the same map, so getItemViewType and onBindViewHolder tell
 * rows apart by the map value. The constructor keeps the caller's map itself, so the ad entries
 * are added to that object. A click on an artist card plays a pop-out animation and passes the
 * name, its track list and an image index to the BrowseFragment handler.
 */
package com.quadalia.android.smp.Adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quadalia.android.smp.BrowseFragment;
import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 2;
    private static final int MENU_ITEM_VIEW_TYPE = 1;
     /**
      * Five drawables keyed 0 to 4. Rows pick one by position modulo 5; for example, position 7
      * uses key 2.
      */
     public static HashMap<Integer, Integer> albumsImages = new HashMap<Integer, Integer>()
     {{
        put(0, R.drawable.image7_min);
        put(1, R.drawable.image9_min);
        put(2, R.drawable.image10_min);
        put(3, R.drawable.image11_min);
        put(4, R.drawable.image17_min);
    }};

    /**
     * Maps an artist name to its track ArrayList. After insertAdsInFeed it also maps each "ad N"
     * key to a UnifiedNativeAd.
     */
    public HashMap<String, Object> tracksByArtist;

    /**
     * Display order of the rows. HashMap's keySet has no defined order, so artists appear in
     * whatever order the map yields.
     */
    public ArrayList<String> artistsNames;
    Context context;
    private BrowseFragment.PlayListClickHandler playListClickHandler;

    public Animation popout;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==UNIFIED_NATIVE_AD_VIEW_TYPE) {
            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.natif_layout_artist_customized, parent, false);
            return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);
        }
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_tracks, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {
        // The value stored under the row's key, not the key itself, decides the row type.
        Object recyclerViewItem = tracksByArtist.get(artistsNames.get(position));
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        String currentArtist=artistsNames.get(position);

        if (getItemViewType(position) == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd)tracksByArtist.get(currentArtist);
            populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());

        }

        else {
            ViewHolder vh = (ViewHolder) holder;


                // The position counts ad rows too, so the image cycle continues across ads.
                vh.artistPhoto.setImageDrawable(context.getDrawable(albumsImages.get((position % 5))));

            if(MainActivity.uiTheme.equals("Theme 4"))
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                vh.artistPhoto.setColorFilter(filter);

            }


            vh.artistName.setText(currentArtist);
            
            // The ArrayList cast holds because ad keys never reach this branch.
            vh.nbrOfTracks.setText(((ArrayList) tracksByArtist.get(currentArtist + "")).size() + " Tracks");
        }
    }

    @Override
    public int getItemCount() {
        return artistsNames.size();

    }

    public RecyclerView_Adapter(HashMap<String, Object> tracksByArtist, Context context, BrowseFragment.PlayListClickHandler playListClickHandler) {
        this.tracksByArtist =tracksByArtist;
        this.context=context;
        // The names must exist before rearangeAds inserts ad keys among them.
        artistsNames = new ArrayList<>(this.tracksByArtist.keySet());
        rearangeAds();
        this.playListClickHandler=playListClickHandler;

        popout = AnimationUtils.loadAnimation(context,R.anim.popout_animation);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView artistName, nbrOfTracks;
        AppCompatImageView artistPhoto;
        CardView cardViewContainer;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            artistName=itemView.findViewById(R.id.artist_name);
            nbrOfTracks=itemView.findViewById(R.id.nbr_of_tracks);
            artistPhoto=itemView.findViewById(R.id.artist_card_view);
            cardViewContainer = itemView.findViewById(R.id.cardView_container);
           // Only the card container takes clicks, not the whole row.
           cardViewContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            String artistName=artistsNames.get(getAdapterPosition());
            cardViewContainer.startAnimation(popout);
            // Uses the same modulo-5 index as binding, so the handler gets the key of the image
            // this row shows.
            playListClickHandler.onClick(artistName, (ArrayList) tracksByArtist.get(artistName), (getAdapterPosition()%5));


        }
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.


        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    // spreads "ad N" placeholder keys evenly between the artist names; none while no ad is loaded
    public void rearangeAds(){
        // Requiring at least one ad keeps the division below from dividing by zero.
        if(MainActivity.mNativeAds!=null && !MainActivity.mNativeAds.get("browse").isEmpty())
        {

            ArrayList<UnifiedNativeAd> nativeAds = MainActivity.mNativeAds.get("browse");
            int theNumberOfAds = nativeAds.size();

            int gap = 0;
            int size = artistsNames.size();
            // Example with 5 artists and 3 ads: diff is 1, so "ad 0" goes in at index 1.
            int diff = size / theNumberOfAds;
            gap = gap + diff;
            artistsNames.add(gap, "ad 0");
            // The extra 1 counts the inserted ad. Continuing the example, "ad 1" lands at 3 and
            // "ad 2" at 5, giving a A a A a A a a.
            diff = diff + 1;
            for (int i = 1; i < theNumberOfAds; i++)
            {
                gap = gap + diff;
                artistsNames.add(gap, "ad " + i);
            }

            // Stores the ads under the same "ad N" keys just added to the list, so every ad row
            // finds its ad in the map.
            insertAdsInFeed();
        }
    }

    public void insertAdsInFeed(){
        int i = 0;
        for(UnifiedNativeAd ad: MainActivity.mNativeAds.get("browse"))
        {
            tracksByArtist.put("ad "+ i, ad );
            i++;
        }
    }

    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        /**
         * Registers each asset view once per holder, so binding only fills in content.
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

    /**
     * Rebuilds the names from the map, without the ad entries put in before, spreads the ads again
     * and rebinds all rows.
     */
    public void updateData(){
        // Iterates the name list rather than the map's keys, so removing entries from the map does
        // not disturb the loop.
        for (String name : artistsNames) {
            if (tracksByArtist.get(name) instanceof UnifiedNativeAd) {
                tracksByArtist.remove(name);
            }
        }
        artistsNames = new ArrayList<>(tracksByArtist.keySet());
        // Inserts fresh ad keys and map entries in place of the ones removed above.
        rearangeAds();
        this.notifyDataSetChanged();
    }

}
