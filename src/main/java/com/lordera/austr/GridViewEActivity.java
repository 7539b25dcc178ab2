/*
 * Shows one page of up to four entries from the zipped asset list whose names match the continent
 * string in the TYPE extra, with the page number taken from the PAGE extra. prepareList turns the
 * page into parallel lists of titles, full file names and images for GridviewAdapter, and tapping
 * a cell opens Description_A with that cell's file name. Paging, by the buttons or by a
 * half-screen swipe, launches a fresh instance with the new PAGE and finishes this one. Ad loading
 * and the interstitial countdown follow the same pattern as in Description_A, sharing stopIntersAd
 * and lastTimeAdLoad between the main thread and the countdown thread.
 */
package com.lordera.austr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Core screen of the application. Contains a grid of buttons representing countries
 */
public class GridViewEActivity extends Activity {
    public  LinearLayout adlayout;
    public  AdView       mAdView;
    public  Handler      lhandler;
    InterstitialAd interstitialAd;

    //arrayList containing all country file names for a specific continent
    public ArrayList<String>   ALL;

    public Intent I_LIST;
    public Intent I_NEXT;
    public Intent I_D;

    /**
     * Parallel lists that prepareList fills in the same order, so a grid position indexes the
     * matching title, file name and image.
     */
    private ArrayList<String>   listCountry;
    private ArrayList<String>   listFilenames;
    private ArrayList<Bitmap>   listFlag;

    private GridviewAdapter mAdapter;
    private ImageButton exitButton;
    private ImageButton ListButton;
    private GridView    gridView;
    private TextView    title;

    public  DisplayMetrics displaymetrics;
    public  TextView pg;
    public  Button  prevButton;
    public  Button  nextButton;

    /**
     * Countdown thread; its loop exits as soon as t no longer refers to it, which lets onResume
     * replace it.
     */
    public  Thread t;
    public  long lastTimeAdLoad;
    /**
     * Set by onPause and by handler4 after an ad is shown; volatile so the countdown thread sees
     * writes made on the main thread.
     */
    public  volatile boolean stopIntersAd;

    public  float start_x_move;
    public  boolean is_ad = constants.is_ad;

    /**
     * One-based page number, overwritten from the PAGE extra.
     */
    public int PAGE = 1;
    public String TYPE = "";

    // Callback, used to show the interstitial ad once it is loaded
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( is_ad ) {
                // If no interstitial is loaded yet, nothing happens and the countdown posts again
                // on its next pass.
                if( interstitialAd.isLoaded()  )
                {
                    interstitialAd.show();

                    lastTimeAdLoad = System.currentTimeMillis();

                    requestNewInterstitial();

                    // Stops this countdown; onResume starts a new one when it finds the flag set.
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

        setContentView(R.layout.main_table);

        adlayout = (LinearLayout)findViewById(R.id.adLayout);

        if( is_ad ) {

            mAdView = (AdView) this.findViewById(R.id.adView);
            mAdView.loadAd( new AdRequest.Builder().build() );

            // get and load admob ads
            interstitialAd = new InterstitialAd(this);

            Handler adhandler = new Handler();

            // Rechecks every two seconds until online, then reloads the banner and configures the
            // interstitial, so its unit id is set before the first interstitial loadAd.
            Runnable adrunnable = new Runnable() {
                public void run() {
                    if( isFinishing() )
                        return;
                    // check if mobile divce is connected to the internet
                    if( !isOnline() )
                        adhandler.postDelayed(this, 2*1000);
                    else {
                        //loading admob banner add
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                        //loading admob interstetial add
                        interstitialAd.setAdUnitId(getResources().getString(R.string.admobIdI));
                        interstitialAd.setAdListener(new AdListener() {
                            // Requests the next interstitial after each close, so one is ready
                            // when the next countdown finishes.
                            public void onAdClosed() {
                                requestNewInterstitial();
                            }
                        });
                        requestNewInterstitial();
                    }
            }};

            adhandler.postDelayed(adrunnable, 10);

            //setting correct size of ad views
            final Handler lhandler = new Handler();

            // Starts one second after onCreate and repeats every five seconds until the banner is
            // done loading, the device is online and the banner is shown, then gives adLayout full
            // width and content height. The local handler it uses shadows the lhandler field.
            Runnable runnable = new Runnable() {
                public void run() {
                    // Stops polling once the activity is finishing.
                    if( isFinishing() )
                        return;
                    if (mAdView.isLoading()==false && isOnline()==true) {
                        if (mAdView.isShown()) {
                            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                            adlayout.setLayoutParams(parms);
                        }
                        //check once again after five seconds
                        else {
                            lhandler.postDelayed(this, 5*1000);
                        }
                    }
                    //check once again after five seconds
                    else {
                        lhandler.postDelayed(this, 5*1000);
                    }
                }};

            lhandler.postDelayed(runnable, 1000);
        }


        stopIntersAd = false;

        // The first interstitial becomes due constants.timeForAdInterst milliseconds after the
        // screen opens.
        lastTimeAdLoad = System.currentTimeMillis();

        // Countdown for interstetial ads, shows an ad after constants.timeForAdInterst has elapsed
        t = new Thread( new Runnable() {
            public void run() {
                // Sleeps ten seconds between checks; once the interval has elapsed, it posts
                // message 0 to handler4 on each pass until the flag is set or this thread is
                // replaced.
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

        displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Intent myIntent = getIntent();

        // Selected continent and current page
        TYPE=myIntent.getStringExtra("TYPE");
        // Defaults to 1 when no PAGE extra is present.
        PAGE=myIntent.getIntExtra("PAGE",1);

        // Get all filenames from zip file located in assets directory, filtered by specific continent
        ALL = Decompress.get_filenames_from_zipfile_in_asset_fltr(this, "test.zip", TYPE);

        // Must run after ALL and PAGE are set, since it reads both, and before the adapter is
        // built from its lists.
        prepareList();

        mAdapter = new GridviewAdapter( this , listCountry, listFlag);

        // Click event for Close Button
        exitButton = (ImageButton) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Finishing triggers onPause, which stops the countdown.
                finish();
            }
        });

        // Click event for Show Button -> switch to list activity
        ListButton = (ImageButton) findViewById(R.id.buttonList);
        ListButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Switches to the list screen by action name, passing the trimmed continent, and
                // finishes so the grid is not kept behind it.
                I_LIST = new Intent(getApplicationContext().getPackageName()+".MainTableList");

                I_LIST.putExtra("TYPE",TYPE.trim());

                startActivity(I_LIST);
                finish();

            }
        });

        // initialize grid view with 4 cells
        gridView = (GridView) findViewById(R.id.gridView1);

        gridView.setAdapter(mAdapter);

        //on grid item click goto Description activity with parameter of chosen countries id
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                I_D = new Intent(getApplicationContext().getPackageName()+".Description_A");
                // The position follows the order in which prepareList filled listFilenames, so
                // Description_A receives the full name and not just the title.
                I_D.putExtra("FILENAME", listFilenames.get(position));

                startActivity(I_D);
            }
        });

        //touch swipe behaviour definition
        //check for swipe to go left/right and generate corresponding page
        gridView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if( event.getAction() == MotionEvent.ACTION_DOWN )
                    start_x_move = event.getX();
                if( event.getAction() == MotionEvent.ACTION_UP )
                {
                    // A rightward swipe longer than half the screen width goes back a page, but
                    // only after page 1.
                    if( start_x_move >= 0 && (event.getX() - start_x_move) >0 && ((event.getX() - start_x_move) > displaymetrics.widthPixels/2) )
                        if (PAGE > 1) {
                            PrevPage();
                        }
                    // A leftward swipe of the same length goes forward only while entries remain
                    // beyond this page: with 10 entries page 2 moves on, since 8 < 10, but page 3
                    // does not, since 12 >= 10.
                    if( start_x_move >= 0 && (event.getX() - start_x_move) <0 && ((event.getX() - start_x_move) < (displaymetrics.widthPixels*(-1))/2) )
                        if (PAGE * 4 < ALL.size())
                            NextPage();
                }
                // Returning false leaves the grid free to scroll and to deliver item clicks.
                return false;
            }
        });

        //previous page button
        prevButton = (Button)findViewById(R.id.prefButton);
        // Page 1 has no previous page, so the button is disabled and hidden.
        if(PAGE==1) {
            prevButton.setEnabled(false);
            prevButton.setVisibility(View.INVISIBLE);
        }
        else {
            prevButton.setEnabled(true);
            prevButton.setVisibility(View.VISIBLE);
        }

        //Previous Page Button Click Event
        prevButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                PrevPage();
            }
        });

        //Next Page Button Click Event
        nextButton = (Button) findViewById(R.id.nextButton);
        // Disabled and hidden once this page reaches the end: with 10 entries, page 3 gives 12 >=
        // 10.
        if(PAGE*4>=ALL.size()) {
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);
        }
        else {
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NextPage();
            }
        });

        //display selected page
        pg = (TextView)findViewById(R.id.page);
        // Page count is the entry count divided by four, rounded up: 10 entries give 2, and since
        // 8 < 10 it becomes 3.
        int p = ALL.size() / 4;
        if( ALL.size()/4*4 < ALL.size() )
            p++;
        pg.setText(PAGE +"/"+p);

        //displayed continent name
        title = ((TextView) findViewById(R.id.title_d));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(Html.fromHtml("<center><h1>"+ TYPE +"</h1></center>"));

    }

    // Given selected page, generate array of country names, filenames and icons
    public void prepareList(){

        // Fresh lists on each call, so nothing from an earlier page is kept.
        listCountry = new ArrayList<String>();

        listFilenames = new ArrayList<String>();

        listFlag = new ArrayList<Bitmap>();

        // Cells per page are capped at four, or fewer when the whole list is shorter.
        int kol = ALL.size();
        if (kol > 4) {
            kol=4;
        }

        for(int i=0; i<kol; i++){

            // Normal start of the page: with 10 entries and PAGE 2, indexes 4 to 7.
            int ind=i+(PAGE-1)*kol;

            // A page that would run past the end is shifted back to show the last kol entries:
            // with 10 entries and PAGE 3, indexes 6 to 9 are used, repeating two from page 2.
            if(PAGE*kol>ALL.size())
                ind=ALL.size()-kol+i;

            // The title is the text after the second '#', for example c for a#b#c; if there is no
            // second '#', end is 0 and the whole name is used.
            int start = ALL.get(ind).indexOf("#") + 1;
            int end = ALL.get(ind).indexOf("#", start) + 1;
            String countryName = ALL.get(ind).substring(end);

            listCountry.add(countryName);

            listFilenames.add(ALL.get(ind));

            int hashIndex = ALL.get(ind).indexOf("#");

            // get country flag
            try {
                // The image asset name is the part before the first '#'; if it cannot be read, no
                // image is added for this entry and a stack trace is printed.
                Bitmap flag = constants.readAssetsBitmap(ALL.get(ind).substring(0, hashIndex), this);
                listFlag.add(flag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches a new instance of this screen for the next page and finishes this one. PAGE is
     * raised only while PAGE * 4 is below the entry count, so on the last page the same page is
     * reopened.
     */
    public void NextPage(){

        I_NEXT = new Intent(getApplicationContext().getPackageName()+".GridViewEActivity");

        I_NEXT.putExtra("TYPE", TYPE);

        if(PAGE * 4 <ALL.size())
            PAGE++;

        I_NEXT.putExtra("PAGE", PAGE);

        startActivity(I_NEXT);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The slide animation is applied only at rotations 0 and 180.
        if ( display.getRotation() == Surface.ROTATION_0|| display.getRotation() == Surface.ROTATION_180) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Drops this instance's references to the page images before finishing.
        listFlag = null;

        System.gc();

        finish();
    }

    /**
     * Mirror of NextPage: PAGE is lowered only while it is above 1, and the slide runs in the
     * opposite direction.
     */
    public void PrevPage(){

        I_NEXT = new Intent(getApplicationContext().getPackageName()+".GridViewEActivity");

        I_NEXT.putExtra("TYPE", TYPE);

        if(PAGE-1>0)
            PAGE--;

        I_NEXT.putExtra("PAGE", PAGE);

        startActivity(I_NEXT);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if ( display.getRotation() == Surface.ROTATION_0|| display.getRotation() == Surface.ROTATION_180) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        listFlag = null;

        System.gc();

        finish();
    }

    //stop countdown in case we need to pause
    @Override
    public void onPause(){
        super.onPause();

        // The countdown thread exits at its next check, which may come after a sleep of up to ten
        // seconds.
        stopIntersAd = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        //reset countdown parameters and restart it
        if(stopIntersAd==true) {
            // On the resume that follows onCreate the flag is false, so the thread started there
            // is kept; later resumes after a pause or an ad reach this branch.
            t = null;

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

            // Cleared only after t names the new thread and before it starts; an older thread that
            // wakes later fails the identity check and exits.
            stopIntersAd = false;

            t.start();
        }
    }
}
