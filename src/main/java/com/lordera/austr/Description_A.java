/*
 * Shows one entry from the zipped asset list: its image, its HTML text and its title, all taken
 * from a '#'-separated file name passed in the FILENAME extra. onCreate reads the names that share
 * this entry's middle segment, sorts them and stores this entry's index in PAGE. The swipe handler
 * uses PAGE to launch a new instance for the neighbouring entry, wrapping at both ends, and then
 * finishes this one. When ads are on, a banner is loaded and an interstitial is prepared once the
 * device is online. A background countdown thread posts to handler4 to show the interstitial, and
 * onPause and onResume stop and restart that countdown through the shared volatile flag
 * stopIntersAd.
 */
package com.lordera.austr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Description page that shows all the info and associated images with specific country that is touched in main grid view
 */
public class Description_A extends Activity {
    public  LinearLayout adlayout;
    public  AdView       mAdView;
    public  Handler      lhandler;
    /**
     * Created only when is_ad is true; handler4 and the ad listener reach it only under the same
     * condition.
     */
    InterstitialAd interstitialAd;

    public Intent I_NEXT;

    /**
     * Sorted names of all entries that share this entry's middle segment; PAGE indexes into it.
     */
    private ArrayList<String> ALL_;
    private DisplayMetrics displaymetrics;

    private ImageButton exitButton;
    public  TextView    txt;
    public  TextView    title;
    public  ImageView   img;
    private ScrollView  txt_l;

    /**
     * Countdown thread; its loop runs only while it is still the thread held here, so assigning a
     * new thread makes the old one exit at its next check.
     */
    public  Thread      t;
    /**
     * Time in milliseconds of the last interstitial display or countdown restart; written on the
     * main thread and read by the countdown thread.
     */
    public  long        lastTimeAdLoad;
    /**
     * Set by onPause, the close button and handler4 after showing an ad; a countdown thread leaves
     * its loop once it sees true. It is volatile so the background thread sees writes made on the
     * main thread.
     */
    public  volatile boolean stopIntersAd;

    /**
     * X position of the last ACTION_DOWN on the scroll view, compared with the ACTION_UP position
     * to detect a swipe.
     */
    public float start_x_move;

    public boolean is_ad = constants.is_ad;

    /**
     * Index of this entry in ALL_; stays -1 if the loop in onCreate finds no case-insensitive
     * match.
     */
    public int PAGE = -1;

    /**
     * Full file name from the FILENAME extra, split on '#': for a#b#c the image asset name is a,
     * the group filter is b and the title is c.
     */
    public String TEXT = "";

    /**
     * Callback, used to show the interstitial ad once it is loaded
     */
    private Handler handler4 = new Handler() {
        // Runs on the main thread, which created this handler, so the countdown thread's message
        // leads to the ad being shown from the main thread.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if( is_ad ){
                if( interstitialAd.isLoaded() )
                {
                    interstitialAd.show();

                    // Restarting the clock here means the next ad can come no sooner than
                    // constants.timeForAdInterst after this one.
                    lastTimeAdLoad = System.currentTimeMillis();

                    requestNewInterstitial();

                    // Ends the current countdown loop; a new one is started only by onResume,
                    // which checks for this flag.
                    stopIntersAd = true;
                }
            }
        }
    };

    /**
     * Helper, requests a new interstitial ad
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestI);
    }

    /**
     * True when the connectivity service reports an active network; used to hold back ad requests
     * until one exists.
     */
    public boolean isOnline() {
        boolean online = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm.getActiveNetworkInfo() != null )
            online = true;

        return online;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.description_a);

        adlayout = (LinearLayout)findViewById(R.id.adLayout);

        if( is_ad ) {
            // Look up the AdView as a resource and load a request.
            mAdView = (AdView) this.findViewById(R.id.adView);

            // Loaded at once, and loaded again by adrunnable once the device is online.
            mAdView.loadAd( new AdRequest.Builder().build() );

            //Interstetial ads
            interstitialAd = new InterstitialAd(this);

            Handler adhandler = new Handler();

            // Retries every two seconds while offline. Once online, it reloads the banner, sets
            // the interstitial unit id and listener, and requests the first interstitial, so the
            // unit id is in place before any interstitial loadAd call.
            Runnable adrunnable = new Runnable() {
                public void run() {
                    if( isFinishing() )
                        return;

                    if( !isOnline() )
                        adhandler.postDelayed(this, 2*1000);
                    else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                        interstitialAd.setAdUnitId(getResources().getString(R.string.admobIdI));
                        interstitialAd.setAdListener(new AdListener() {
                            // After each close the next interstitial is requested, so handler4 can
                            // find one already loaded.
                            public void onAdClosed() {

                                requestNewInterstitial();
                            }
                        });
                        requestNewInterstitial();
                    }
                }};

            // Posted with a short delay so the first check runs on the main thread after onCreate
            // returns.
            adhandler.postDelayed(adrunnable, 10);

            // make advertising layout of adapted size
            final Handler lhandler = new Handler();

            // Starts one second after onCreate and repeats every five seconds until the banner has
            // finished loading, the device is online and the banner is shown; only then is
            // adLayout given full width and content height. The local lhandler it uses shadows the
            // field of the same name.
            Runnable runnable = new Runnable() {
                public void run() {
                    // Stops polling once the activity is finishing, so no further callbacks are
                    // queued for it.
                    if( isFinishing() )
                        return;
                    if (mAdView.isLoading()==false && isOnline()==true) {
                        if (mAdView.isShown()) {
                            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                            adlayout.setLayoutParams(parms);
                        }
                        else {
                            lhandler.postDelayed(this, 5*1000);
                        }
                    }
                    else {
                        lhandler.postDelayed(this, 5*1000);
                    }
                }};

            lhandler.postDelayed(runnable, 1000);
        }

        displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        stopIntersAd = false;

        // The first interstitial becomes due constants.timeForAdInterst milliseconds after the
        // screen opens.
        lastTimeAdLoad = System.currentTimeMillis();

        // Sleeps ten seconds between checks; once the interval has elapsed, it posts message 0 to
        // handler4 on each pass until the flag is set or this thread is replaced.
        t = new Thread( new Runnable() {
            public void run() {
                while( stopIntersAd == false && t == Thread.currentThread() )
                {
                    try {
                        if( ((System.currentTimeMillis() - lastTimeAdLoad) >= constants.timeForAdInterst))
                            handler4.sendEmptyMessage(0);
                        else {
                            t.sleep(10000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();

        //Coutry chosen by pressing on main gridview
        TEXT =  getIntent().getStringExtra("FILENAME");

        //Get file names for all countries located in same continent
        ALL_ =  Decompress.get_filenames_from_zipfile_in_asset_fltr( this ,"test.zip" , TEXT.substring( TEXT.indexOf("#")+1,TEXT.indexOf("#",TEXT.indexOf("#")+1)));

        //sort all file names
        Collections.sort( ALL_ );

        //Locate the page of chosen country
        for( int i = 0; i < ALL_.size(); ++i)
            if (ALL_.get(i).equalsIgnoreCase(TEXT)) {
                // With sorted names a#g#x, b#g#y and c#g#z and TEXT b#g#y, PAGE becomes 1.
                PAGE = i;
                break;
            }

        // Click event for Close Button
        exitButton = (ImageButton) findViewById(R.id.buttonClose_d);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the countdown before finishing, so no ad is queued for a closing screen.
                stopIntersAd = true;
                finish();
            }});

        // image icon
        img = ((ImageView) findViewById(R.id.icon_d));
        try {
            // Image asset named by the part before the first '#'; if reading fails, a stack trace
            // is printed and the image view is left unchanged.
            img.setImageBitmap( constants.readAssetsBitmap(TEXT.substring( 0 ,TEXT.indexOf("#")) , this));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // text
        txt = ((TextView) findViewById(R.id.txt_d));
        try {
            // The text file path is the base path from constants.getFilePath plus the full entry
            // name, and its contents are rendered as HTML.
            txt.setText(Html.fromHtml( constants.readTxt_by_file_path(constants.getFilePath(getBaseContext()) + TEXT)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // country name
        title = ((TextView) findViewById(R.id.title_d));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // The title is everything after the last '#'.
        title.setText(Html.fromHtml("<center><h1>"+ TEXT.substring( TEXT.lastIndexOf("#")+1) +"</h1></center>"));

        //text and image block
        txt_l = (ScrollView)findViewById(R.id.txt_l);

        txt_l.setOnTouchListener( new View.OnTouchListener() {

            //touch swipe behaviour definition
            //check for swipe to go left/right and generate corresponding page
            public boolean onTouch(View v, MotionEvent event) {

                // Only the down and up actions are handled; moves in between are ignored.
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        start_x_move = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:

                        // A rightward swipe longer than half the screen width shows the previous
                        // entry. At the first entry (PAGE 0), or when no match was found (PAGE
                        // -1), PAGE is set to the list size, so with 5 entries index 4, the last
                        // one, opens.
                        if( start_x_move >= 0 && (event.getX() - start_x_move) >0 && ((event.getX() - start_x_move) > displaymetrics.widthPixels/2) )
                        {
                            if (PAGE <= 0)
                                PAGE = ALL_.size();
                            // Guards an empty list, where PAGE stays 0 and nothing is opened.
                            if (PAGE > 0) {
                                // Opens a new instance through an action string built from the
                                // package name, passing the neighbour's full file name.
                                Intent  I_D = new Intent(getApplicationContext().getPackageName()+".Description_A");
                                I_D.putExtra("FILENAME", ALL_.get(PAGE-1));

                                startActivity(I_D);

                                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                // The slide animation is applied only at rotations 0 and 180;
                                // other rotations use the default transition.
                                if ( display.getRotation() == Surface.ROTATION_0|| display.getRotation() == Surface.ROTATION_180) {
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                                System.gc();
                                // This instance finishes after starting its neighbour, so swiping
                                // replaces screens instead of stacking them.
                                finish();
                            }
                        }

                        // A leftward swipe longer than half the screen width shows the next entry.
                        // At the last entry PAGE becomes -1, so PAGE+1 opens index 0; with 5
                        // entries and PAGE 4 the swipe wraps to index 0.
                        if( start_x_move >= 0 && (event.getX() - start_x_move) <0 && ((event.getX() - start_x_move) < (displaymetrics.widthPixels*(-1))/2) )
                        {
                            if (PAGE >= ALL_.size() - 1)
                                PAGE = -1;
                            // After the reset to -1, this holds for any non-empty list.
                            if (PAGE < ALL_.size() - 1) {
                                Intent  I_D = new Intent(getApplicationContext().getPackageName()+".Description_A");
                                I_D.putExtra("FILENAME", ALL_.get(PAGE+1));

                                startActivity(I_D);

                                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                if ( display.getRotation() == Surface.ROTATION_0|| display.getRotation() == Surface.ROTATION_180) {
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                                System.gc();
                                finish();
                            }
                        }

                        break;
                }

                // Returning false lets the scroll view still handle the touch and scroll its
                // content.
                return false;
            }
        });
    }

    // stop handler loop in case active activity was sent to background
    @Override
    public void onPause(){
        super.onPause();

        // The countdown thread exits at its next check, which can come up to ten seconds later
        // while it sleeps.
        stopIntersAd = true;
    }

    // restart handler loop after resuming handler execution
    @Override
    public void onResume(){
        super.onResume();
        // On the resume that follows onCreate the flag is still false, so the thread started there
        // keeps running; only a pause, an ad display or the close button sets it.
        if(stopIntersAd==true) {
            t = null;

            // Restarting the clock means a full interval must pass after each resume before an ad
            // is due.
            lastTimeAdLoad = System.currentTimeMillis();

            t = new Thread(new Runnable() {
                public void run() {
                    while (stopIntersAd == false && t == Thread.currentThread()) {
                        try {
                            if (((System.currentTimeMillis() - lastTimeAdLoad) >= constants.timeForAdInterst))
                                handler4.sendEmptyMessage(0);
                            else {
                                t.sleep(10000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Cleared before start so the new loop runs. Because t already names the new thread,
            // an older thread that is still sleeping fails the identity check and exits, even
            // though the flag is now false.
            stopIntersAd = false;

            t.start();
        }
    }
}
