/*
 * Shows a list of categories read from the bundled test.zip asset, each with a thumbnail, and
 * opens the grid screen for the tapped category at page 1. On first launch, when the unpacked file
 * is absent, a spinner dialog is shown while a background thread unpacks the zip. When ads are
 * enabled, a banner and an interstitial are loaded once the device is online. A timer thread posts
 * to handler4 after constants.timeForAdInterst milliseconds so the interstitial can be shown on
 * the main thread. onPause, the exit button and each shown ad stop the timer through stopIntersAd,
 * and onResume starts a fresh one.
 */
package com.lordera.austr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainList extends Activity {
	/**
	 * Category names from test.zip, one per list row; a clicked row's position indexes this list.
	 */
	private ArrayList<String> TYPES;
	/**
	 * Every filename entry in test.zip; each one used for a thumbnail must contain '#', since the
	 * text before the first '#' is read as the bitmap asset path.
	 */
	private ArrayList<String> ALL_;
	private ArrayList<Bitmap> TYPES_BITMAP;
	public Intent I_Main;
	public Handler lhandler;
	public LinearLayout adlayout; 
	/**
	 * Read from constants when the activity is built; when false, mAdView and interstitialAd stay
	 * null and every ad branch is skipped.
	 */
	public boolean is_ad=constants.is_ad;
	private ProgressDialog progressDialog;
	private static final String LOG_TAG = "Interstitial";
	public AdView mAdView;
	InterstitialAd interstitialAd;
	public Thread t;
	/**
	 * Volatile because the main thread writes it (onPause, exit button, handler4) while the timer
	 * thread reads it in its loop condition.
	 */
	public volatile boolean stopIntersAd;
	/**
	 * The timer compares the current time minus this value against constants.timeForAdInterst; it
	 * is reset at start, on resume and after each shown ad.
	 */
	public long lastTimeAdLoad;
	/**
	 * Runs on the main thread. If the interstitial is not loaded yet, nothing happens and the
	 * timer keeps sending messages until a show succeeds.
	 */
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		if(is_ad)
		{
		  if(interstitialAd.isLoaded())
		  {
	      interstitialAd.show();
			// After a show: restart the interval, preload the next ad, and end the current timer
			// loop; onResume later sees the flag and starts a new timer.
			lastTimeAdLoad=System.currentTimeMillis();
		    requestNewInterstitial();
		    stopIntersAd=true;
		  }
		}
		}
	};
	private ImageButton exitButton;
	
	/**
	 * Receives the completion signal from the unpack thread and does nothing further.
	 */
	private Handler handler3 = new Handler() 
	{
	public void handleMessage(Message msg) 
	{
	super.handleMessage(msg);
	}
	};
	/**
	 * Needs interstitialAd to exist with its ad unit id already set, which adrunnable does before
	 * its first call.
	 */
	private void requestNewInterstitial() {

	  AdRequest adRequestI = new AdRequest.Builder()

	      .build();

	  interstitialAd.loadAd(adRequestI);
	}
	//распаковка
	private Handler handler2 = new Handler() 
	{
	public void handleMessage(Message msg) 
	{
	super.handleMessage(msg);
	// The unpack runs on its own thread so the main thread stays free; it removes dialog 0 and
	// signals handler3 when done.
	new Thread(new Runnable() 
	{
	private Decompress d;
	public void run() 
	{
	File f=new File(constants.getFilePath(getBaseContext()));
	// Checked again here, so nothing is unpacked if the file appeared after onCreate's check.
	if(!(f.exists()))
	{
	d = new Decompress("test.zip", constants.getFilePath(getBaseContext()));
	d.unzip_from_asset(getBaseContext());
	}
	removeDialog(0);
	handler3.sendEmptyMessage(0); 
	}
	}).start();
	}
	};
			
/**
 * True whenever an active network is reported, whether or not it actually reaches the internet.
 */
public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo() != null;
}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adlayout=(LinearLayout)findViewById(R.id.adLayout);
		if(is_ad)
		{
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this);
     final Handler adhandler = new Handler();
     // retry every 2 seconds until a network connection is available
     final Runnable adrunnable = new Runnable() {
    	 @Override
    	 
    	 public void run() {
       if (isFinishing())
    	     return;
       if (!isOnline()) {
    	     adhandler.postDelayed(this, 2*1000);
    	 } else {
    	AdRequest adRequest = new AdRequest.Builder().build();
   	    mAdView.loadAd(adRequest);
         interstitialAd.setAdUnitId(getResources().getString(R.string.admobIdI));
         interstitialAd.setAdListener(new AdListener() {
           @Override
           public void onAdClosed() {
             requestNewInterstitial();
           }
         });  
         requestNewInterstitial();
         }   
    	
     }
     };
     // The ad unit id and close listener are set only once online; onAdClosed then preloads the
     // next interstitial after every dismissal.
     adhandler.postDelayed(adrunnable, 10);
     final Handler lhandler = new Handler();
	  // expand the ad layout once the banner has loaded and is shown
	  Runnable runnable = new Runnable() {
	      @Override
	   	  public void run() 
	      {
	    	if(isFinishing())
	    	{return;}
	    	// Polling ends when the activity finishes or once the banner is visible; the layout is
	    	// changed only at that point.
	    	if(mAdView.isLoading()||!isOnline())
	    	{lhandler.postDelayed(this, 5000);}
	    	else
	    	{if(mAdView.isShown())  
	    	{
	    	 LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		     adlayout.setLayoutParams(parms);
	    	}
	    	else
	    	lhandler.postDelayed(this, 5000);	
	    	}
	      }
	   	 };	
	lhandler.postDelayed(runnable, 1000);
		}
		
		// Timer thread. While stopIntersAd is false and t is still this thread, it checks the elapsed
		// time about every 10 s. If timeForAdInterst were 60000, the first post would come 60 to 70 s
		// after start.
		stopIntersAd=false;
		lastTimeAdLoad=System.currentTimeMillis();
		 t = new Thread(new Runnable() {
			    @Override
			    public void run() {
			        // Comparing t with the current thread lets onResume retire an older timer just
			        // by replacing t.
			        while (!stopIntersAd && t == Thread.currentThread()) {
			            try {
			            if(System.currentTimeMillis()-lastTimeAdLoad>=constants.timeForAdInterst)
				            { 	
			            	handler4.sendEmptyMessage(0);
				            } 
			            else {
			             
			            	// Thread.sleep is static, so this pauses the timer thread itself,
			            	// giving checks about 10 s apart.
			            	t.sleep(10000);
			            	
				            }
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			        }
			    }
			});
		 t.start();
		exitButton = (ImageButton) findViewById(R.id.buttonClose);
		exitButton.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
				// The timer is stopped first so it cannot post another show while the activity
				// finishes.
				stopIntersAd=true;
				 if(is_ad&&interstitialAd.isLoaded()){
				      interstitialAd.show();
				      }
				finish(); 
		
			}	
				
				}	
		  );
		// The list below is built directly from the asset zip, so it does not wait for this
		// unpacking to finish.
		File f=new File(constants.getFilePath(getBaseContext()));
		if(!(f.exists()))
		{showDialog(0);
		handler2.sendEmptyMessage(0);}
		
		ListView listView=(ListView)findViewById(R.id.main_list_);
		TYPES=Decompress.get_types_from_zipfile_in_asset(MainList.this,"test.zip");
		ALL_=Decompress.get_filenames_from_zipfile_in_asset(MainList.this,"test.zip");
		TYPES_BITMAP=new ArrayList<Bitmap>();
		// For each type, the first filename containing it supplies the thumbnail. With type "Cats"
		// and entries "d.png#Dogs" and "c.png#Cats", the second matches, so "c.png" is read and
		// the search breaks.
		for(int i=0;i<TYPES.size();i++)
		{
			for(int j=0;j<ALL_.size();j++)
				{
				if(ALL_.get(j).contains(TYPES.get(i)))
				{try {
					TYPES_BITMAP.add(constants.readAssetsBitmap(ALL_.get(j).substring(0, ALL_.get(j).indexOf("#")),this));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				}
		    }
		}
		MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getBaseContext(), TYPES, TYPES_BITMAP);
		// One intent, addressed by action name, is reused for every click; its extras are
		// overwritten each time.
		I_Main=new Intent(getApplicationContext().getPackageName()+".GridViewEActivity");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView,View itemView,int pos,long id)
		{
			I_Main.putExtra("TYPE",TYPES.get(pos).trim());
			I_Main.putExtra("PAGE",1); 
			startActivity(I_Main);
		  }
		});
		listView.setAdapter(adapter);
	}
	@Override
	public void onPause() {
	super.onPause();
	// The timer exits at its next loop check, which can be up to about 10 s later if it is
	// sleeping.
	stopIntersAd=true;
	}
	@Override
	public void onResume(){
	super.onResume();
	// The flag is still false on the first resume after onCreate, so no second timer starts.
	// Clearing t and resetting the timestamp makes any older thread exit and gives a full interval
	// before the next ad.
	if(stopIntersAd)
	{	
	t=null;
	lastTimeAdLoad=System.currentTimeMillis();
	 t = new Thread(new Runnable() {
		    @Override
		    public void run() {
		        while (!stopIntersAd && t == Thread.currentThread()) {
		            try {
		            if(System.currentTimeMillis()-lastTimeAdLoad>=constants.timeForAdInterst)
			            { 	
		            	handler4.sendEmptyMessage(0);
			            } 
		            else {
		             
		            	t.sleep(10000);
		            	
			            }
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		});
	 	// Cleared before start, so the new thread's loop condition holds on its first check.
	 	stopIntersAd=false;
	 	t.start();
	}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	ProgressDialog dialog;
	switch (id) {
	case 0:
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setMessage("Unpacking.This will take several minutes.");
	dialog = progressDialog;
	break;
	default:
	dialog = null;
	}
	return dialog;
	}
}
