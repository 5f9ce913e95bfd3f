/*
 * Hosts the app's four swipeable pages (browse, playlist, play, settings) in a ViewPager that is
 * kept in step with a bottom navigation bar, after applying the saved theme. The pages are built
 * only when read-storage access is already held. Otherwise onCreate just asks for it, and
 * onRequestPermissionsResult chains requests for recording audio and writing storage, then
 * restarts this activity once they are granted. While native ads load, a launcher image covers the
 * pager and the bar. loadNativeAds hides it when the batch ends, fails or there is no network, and
 * onDestroy releases the ads that were kept.
 */
package com.quadalia.android.smp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements PlayFragment.GoBackHandler so the play page can send the pager back to the page
 * viewed before it.
 */
public class MainActivity extends AppCompatActivity implements PlayFragment.GoBackHandler {
    public final static String BROADCAST_PLAY_NEW_AUDIO = "com.example.android.smp.PlayNewAudio";

    /**
     * Request codes only tell the permission results apart in onRequestPermissionsResult, so any
     * distinct values work.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2036;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 9976;

    private BottomNavigationView bottomNavigation;

    /**
     * Page count read by MyAdapter.getCount. Page indexes are also used as bottom menu indexes in
     * onPageSelected and onPageScrolled, so this must not exceed the number of menu items.
     */
    static int NUM_ITEMS = 4;

    /**
     * Loaded ads grouped by page key. It is null when no load has run or the last load failed.
     */
    public static HashMap<String, ArrayList<UnifiedNativeAd>> mNativeAds;

    /**
     * Both are updated in onPageSelected, and goBack returns to the previous one.
     */
    int currMenuItemPosition;
    int prevMenuItemPosition;
    MenuItem prevMenuItem ;

    AdLoader adLoader;
    /**
     * Counts every ad received over this activity's life and decides which list organizeAds puts
     * each ad in.
     */
    int adCounter=0;

    private SharedPreferences sharedPreferences;


    /**
     * Static so goToPlayPage can switch pages without an activity reference. They point at the
     * views of the most recently created activity.
     */
    static MyAdapter myAdapter;
    static ViewPager pager;

    /**
     * Set when a menu tap has already notified the adapter, so the resulting onPageSelected does
     * not notify a second time.
     */
    boolean alreadyDataSetNotified = false;
    public static String uiTheme;

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    private AppCompatImageView launcherPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "Theme 1" is used when nothing is saved, and any name other than the first three falls
        // through to the white-black style.
        uiTheme = sharedPreferences.getString("uiTheme", "Theme 1");


        //apply the theme suitable for mainActivity


        if(uiTheme.equals("Theme 1")){
            setTheme(R.style.AppTheme);
        }else if (uiTheme.equals("Theme 2")){
            setTheme(R.style.AppTheme2);
        }
        else if (uiTheme.equals("Theme 3")){
            setTheme(R.style.AppThemeDarkBlue);
        }
        else{
            setTheme(R.style.AppThemeWhiteBlack);
        }

        // setTheme runs before super.onCreate so the chosen style is in place before any view of
        // this activity is inflated.
        super.onCreate(savedInstanceState);

        // When this returns false, no layout is set and nothing below runs. The permission result
        // handler restarts the activity once access is granted.
        if(checkPermissionREAD_EXTERNAL_STORAGE(this)) {
            setContentView(R.layout.activity_main);

            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            //page shown while the ads are loading
            launcherPage = findViewById(R.id.launcher_page);

            //adapter for viewpager that contains the fragments
            myAdapter = new MyAdapter(getSupportFragmentManager(), this, this);

            pager = findViewById(R.id.pager);
            pager.setOffscreenPageLimit(0);

            pager.setAdapter(myAdapter);

            
            bottomNavigation = findViewById(R.id.bottom_navigation);

            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    // Items are matched by their displayed title against string resources. An
                    // unmatched title returns false, so that item is not shown as selected.
                    String menuItemTitle = menuItem.getTitle().toString();
                    if (menuItemTitle.equals(getString(R.string.browse))) {

                        MainActivity.pager.setCurrentItem(0, true);
                        return true;
                    } else if (menuItemTitle.equals(getString(R.string.playlist))) {
                        // Notifying makes MyAdapter.getItemPosition rebuild the play page, and the
                        // playlist page when it is flagged for update. The flag stops
                        // onPageSelected, which fires when setCurrentItem changes the page, from
                        // notifying again.
                        alreadyDataSetNotified = true;
                        myAdapter.notifyDataSetChanged();
                        MainActivity.pager.setCurrentItem(1, true);
                        return true;
                    } else if (menuItemTitle.equals(getString(R.string.play))) {
                        alreadyDataSetNotified = true;
                        myAdapter.notifyDataSetChanged();
                        MainActivity.pager.setCurrentItem(2, true);
                        return true;
                    } else if (menuItemTitle.equals(getString(R.string.settings))) {
                        MainActivity.pager.setCurrentItem(3, true);
                        return true;
                    }
                    return false;
                }
            });

            //show the launcher page until the ads are loaded
            setLauncherPage(true);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //if currently playing page is being viewed then hide the bottom nav bar
                    if(bottomNavigation.getMenu().getItem(position).getTitle().equals(getString(R.string.play))){
                        // During a swipe, position is the leftmost visible page. Swiping from page
                        // 1 toward the play page keeps the bar shown until page 2 settles, while
                        // swiping back from it shows the bar as soon as scrolling starts.
                        bottomNavigation.setVisibility(View.GONE);
                    }else{
                        bottomNavigation.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onPageSelected(int position) {

                    // When no item has been recorded yet, item 0 is unchecked instead.
                    if (prevMenuItem != null) {
                        prevMenuItem.setChecked(false);
                    } else {
                        bottomNavigation.getMenu().getItem(0).setChecked(false);
                    }
                    bottomNavigation.getMenu().getItem(position).setChecked(true);
                    prevMenuItem = bottomNavigation.getMenu().getItem(position);
                    // Example: on settings (3), goToPlayPage moves to 2, leaving prev 3 and curr
                    // 2, so goBack returns to settings.
                    prevMenuItemPosition = currMenuItemPosition;
                    currMenuItemPosition  = position;

                    //if playlist or play fragment is selected
                    if(position==1 || position==2) {
                        // Swipes onto the playlist or play page notify here so those pages are
                        // rebuilt. The flag is cleared so later swipes notify again.
                        if (!alreadyDataSetNotified) {
                            myAdapter.notifyDataSetChanged();
                        }
                        alreadyDataSetNotified = false;
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Ads are loaded only after the launcher, pager and bar exist, because the load
            // callbacks call setLauncherPage.
            loadNativeAds();
        }

    }

    @Override
    public void goBack() {

        // The bar is shown again because onPageScrolled hid it while the play page was in view.
        pager.setCurrentItem(prevMenuItemPosition,true);
        bottomNavigation.setVisibility(View.VISIBLE);


    }

    @Override
    public void onBackPressed() {
        // Without the read permission no page was built, and back closes the app at once.
        if (bottomNavigation == null) {
            finishAffinity();
            return;
        }
        // Steps one page left. On the first page, finishAffinity closes this activity and those
        // below it in its task.
        int currPosition = pager.getCurrentItem();
        if(currPosition>0){
            pager.setCurrentItem(currPosition-1);
        }else{
            finishAffinity();
        }

        bottomNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the pager to the play page, index 2, with animation.
     */
    public static void goToPlayPage(){
        pager.setCurrentItem(2,true);
    }

    /**
     * Returns true when read access is held or the platform is below API 23 (Android 6.0), which
     * needs no runtime grant. Otherwise it starts a request, directly or through the rationale
     * dialog, and returns false, leaving the outcome to onRequestPermissionsResult. The context is
     * cast to Activity, so it must be one.
     */
    public  boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else
                return true;

        } else {
            return true;
        }
    }

    /**
     * The request is sent under the read-storage request code whatever permission is passed, so
     * its result is handled by that case. Dismissing the cancelable dialog sends no request.
     */
    public  void showDialog(final String msg, final Context context,
                                 final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Chain: read granted leads to asking for record audio if missing, else write storage if
        // missing, else a restart. Any denial finishes the activity. Example: a first run granting
        // all three goes read, record, write, then restart.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                    }else if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else{
                        // Starting a new instance and finishing this one reruns onCreate with read
                        // access held, so the pages get built.
                        startActivity(new Intent(MainActivity.this,MainActivity.class));

                        finish();
                    }
                } else {
                    finish();
                }
                break;
            }


            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Write storage is the last request in the chain, so a grant restarts straight
                // away.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this,MainActivity.class));
                    finish();
                }else{
                    finish();
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Record audio granted, so the chain moves on to write storage, or restarts if
                    // it is already held.
                    if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }else{
                        startActivity(new Intent(MainActivity.this,MainActivity.class));

                        finish();
                    }


                }else{
                    finish();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    private void loadNativeAds() {

        // A null active network means no connection, so no ads are requested and the launcher page
        // is hidden at once.
        if(((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() !=null) {

            // Each load starts from a fresh map with three empty lists. organizeAds never fills
            // the settings list.
            mNativeAds = new HashMap<String,ArrayList<UnifiedNativeAd>>()
            {{
                put("browse",new ArrayList<UnifiedNativeAd>());
                put("settings",new ArrayList<UnifiedNativeAd>());
                put("playlist",new ArrayList<UnifiedNativeAd>());

            }};
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

            // The loader is built once and reused. The failure callback clears it so the next call
            // builds a new one.
            if(adLoader==null) {

                adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // After a failure mNativeAds is null, so ads arriving afterwards are
                        // ignored.
                        if (mNativeAds != null) {

                            organizeAds(unifiedNativeAd);

                            // isLoading stays true until the whole batch has been delivered, so
                            // the launcher hides after the last ad.
                            if(!adLoader.isLoading()) {
                                setLauncherPage(false);
                            }

                        }

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mNativeAds = null;
                        setLauncherPage(false);

                        adLoader = null;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }
                }).build();

            }

            // Requests up to four ads in one batch, matching the two browse and two playlist slots
            // in organizeAds.
            adLoader.loadAds(new AdRequest.Builder().build(), 4);
        }else{
            setLauncherPage(false);
        }


    }

    /**
     * With adCounter 0 or 1 the ad goes to browse, with 2 or 3 to playlist, and from 4 on it is
     * counted but not stored. The counter is not reset when loadNativeAds builds a new map.
     */
    private void organizeAds(UnifiedNativeAd unifiedNativeAd) {
        if(adCounter<2){
            mNativeAds.get("browse").add(unifiedNativeAd);
        }else if (adCounter<4){
            mNativeAds.get("playlist").add(unifiedNativeAd);
        }
        adCounter++;
    }

    /**
     * The parameter shadows the static field. It calls destroy on every ad in every list and does
     * nothing for a null map.
     */
    public void destroyAds(HashMap<String, ArrayList<UnifiedNativeAd>> mNativeAds){
        if(mNativeAds!=null){
            Iterator<Map.Entry<String,ArrayList<UnifiedNativeAd>>> iterator = mNativeAds.entrySet().iterator();
            while(iterator.hasNext()){
                ArrayList<UnifiedNativeAd> ads = iterator.next().getValue();
                for(UnifiedNativeAd ad: ads) {
                    ad.destroy();
                }

            }

        }
    }

    /**
     * Relies on launcherPage, bottomNavigation and pager having been set in onCreate.
     */
    public void setLauncherPage(boolean launch){

        if(launch){
            launcherPage.setVisibility(View.VISIBLE);
            bottomNavigation.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
        }else{
            launcherPage.setVisibility(View.GONE);
            bottomNavigation.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever ads the static map holds when this activity is destroyed.
        destroyAds(mNativeAds);
    }
}
