/*
 * Lists the entries of one category taken from test.zip, showing each one's display name and
 * thumbnail, and opens a description screen with the full entry for the tapped row. The category
 * arrives as the TYPE extra. A background thread fills the name and bitmap lists, then signals
 * handler3, which rebuilds the adapter on the main thread. A header button switches to the grid
 * screen for the same category. The banner, interstitial and timer logic repeat the main list:
 * stopIntersAd and lastTimeAdLoad are shared by onPause, onResume, handler4 and the timer thread.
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
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class MainTableList extends Activity {
	/**
	 * The category from the caller's TYPE extra; it is used for filtering, the title and the grid
	 * button.
	 */
	private String TYPE;
	/**
	 * Display names filled by the loading thread; position i matches ALL_ and TYPES_BITMAP at i
	 * whenever each bitmap read succeeds.
	 */
	private ArrayList<String> listFilenames;
	/**
	 * Full entries for this category, replaced by the loading thread; a click passes the entry at
	 * the row's position.
	 */
	private ArrayList<String> ALL_;
	public MySimpleArrayAdapter adapter;
	private TextView title;
	private ImageButton exitButton;
	private ImageButton GridButton;
	public ListView listView;
	private ArrayList<Bitmap> TYPES_BITMAP;
	protected Intent I_D;
	public Intent I_Main;
	public Handler lhandler;
	public LinearLayout adlayout; 
	/**
	 * Read from constants when the activity is built; when false, the ad fields stay null and
	 * every ad branch is skipped.
	 */
	public boolean is_ad=constants.is_ad;
	private ProgressDialog progressDialog;
	private static final String LOG_TAG = "Interstitial";
	public AdView mAdView;
	InterstitialAd interstitialAd;
	public Thread t;
	/**
	 * Volatile because it is written on the main thread and read in the timer loop.
	 */
	public volatile boolean stopIntersAd;
	public long lastTimeAdLoad;
	 /**
	  * On the main thread, shows a loaded interstitial, restarts the interval, preloads the next
	  * ad and ends the current timer loop.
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
				lastTimeAdLoad=System.currentTimeMillis();
			    requestNewInterstitial();
			    stopIntersAd=true;
			  }
			}
			}
		};
	
	/**
	 * Runs on the main thread after loading, so the list views are touched only from there.
	 */
	private Handler handler3 = new Handler() 
			{
			public void handleMessage(Message msg) 
			{
			super.handleMessage(msg);
			reloadList();
			}
			};
			 /**
			  * Needs interstitialAd with its ad unit id already set.
			  */
			 private void requestNewInterstitial() {
				  AdRequest adRequestI = new AdRequest.Builder()
				  .build();
				  interstitialAd.loadAd(adRequestI);
				}
			private Handler handler2 = new Handler() 
			{
			public void handleMessage(Message msg) 
			{
			super.handleMessage(msg);
			// Entries are filtered by TYPE off the main thread. For "c.png#Cats#Tom", the name
			// after the last '#' is "Tom" and the bitmap path before the first '#' is "c.png".
			Thread t2=new Thread(new Runnable() 
			{
			public void run() 
			{
		    ALL_=Decompress.get_filenames_from_zipfile_in_asset_fltr(MainTableList.this,"test.zip",TYPE);
			TYPES_BITMAP=new ArrayList<Bitmap>();
			for(int i=0;i<ALL_.size();i++)
		      {
		    	listFilenames.add(ALL_.get(i).substring(ALL_.get(i).lastIndexOf("#")+1));
					try {
						TYPES_BITMAP.add(constants.readAssetsBitmap(ALL_.get(i).substring(0, ALL_.get(i).indexOf("#")),MainTableList.this));
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }
			// The dialog is removed before the list is redrawn by handler3.
			removeDialog(0);
			handler3.sendEmptyMessage(0); }});
			t2.start();
			}
			};
	/**
	 * True whenever an active network is reported.
	 */
	public boolean isOnline() {
			    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			    return cm.getActiveNetworkInfo() != null;
			    }		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_table_list);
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
     // The first attempt runs after 10 ms. The ad unit id and close listener are set only once
     // online, and onAdClosed preloads the next ad.
     adhandler.postDelayed(adrunnable, 10);
     final Handler lhandler = new Handler();
	  // expand the ad layout once the banner has loaded and is shown
	  Runnable runnable = new Runnable() {
	      @Override
	   	  public void run() 
	      {
	    	if(isFinishing())
	    	{return;}
	    	// Polling stops when the activity finishes or once the banner is visible.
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
		
		TYPE=getIntent().getStringExtra("TYPE"); 
		// These must exist before handler2 runs, because the loading thread appends to
		// listFilenames rather than replacing it.
		listFilenames=new ArrayList<String>();
		ALL_=new ArrayList<String>();
				
					stopIntersAd=false;
					lastTimeAdLoad=System.currentTimeMillis();
					 t = new Thread(new Runnable() {
						    @Override
						    public void run() {
						        // The loop ends when stopIntersAd is set or when t no longer
						        // refers to this thread.
						        while (!stopIntersAd && t == Thread.currentThread()) {
						            try {
						            if(System.currentTimeMillis()-lastTimeAdLoad>=constants.timeForAdInterst)
							            { 	
						            	handler4.sendEmptyMessage(0);
							            } 
						            else {
						             
						            	// The static sleep pauses the timer thread itself for
						            	// about 10 s between checks.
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
				// Stops the timer before finishing so no interstitial is posted afterward.
				stopIntersAd=true;
				finish();
			
			}	
				
				}	
		  );
		listView=(ListView)findViewById(R.id.main_list_);
		showDialog(0);
		// The message is handled only after onCreate returns, so the loading thread starts after
		// the views below are set up.
		handler2.sendEmptyMessage(0);
		// empty list until the background loading finishes
		ArrayList<String> listFilenames = new ArrayList<String>();
		ArrayList<Bitmap> TYPES_BITMAP = new ArrayList<Bitmap>();
		
		adapter = new MySimpleArrayAdapter(getBaseContext(), listFilenames, TYPES_BITMAP);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView,View itemView,int pos,long id)
		{
			I_D=new Intent(getApplicationContext().getPackageName()+".Description_A"); 
			// Positions line up with the displayed names, since both lists are appended in the
			// same loop.
			I_D.putExtra("FILENAME",ALL_.get(pos));
			startActivity(I_D);
		  }
		});
		title=(TextView)findViewById(R.id.title_d);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		// The category name is wrapped in an h1 so it renders as a large heading.
		title.setText(Html.fromHtml("<center><h1>"+TYPE+"</h1></center>"));
		GridButton = (ImageButton) findViewById(R.id.buttonDialer);
		GridButton.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
			
				I_Main=new Intent(getApplicationContext().getPackageName()+".GridViewEActivity");
				I_Main.putExtra("TYPE",TYPE.trim());
				I_Main.putExtra("PAGE",1);
				startActivity(I_Main);
				// Finishing here means back navigation from the grid skips this list.
				finish();
			}	
			});
		}
	@Override
	public void onPause() {
	super.onPause();
	// The timer exits at its next loop check, up to about 10 s later.
	stopIntersAd=true;
	}
	@Override
	public void onResume(){
	super.onResume();
	// Only runs after a stop, so the first resume after onCreate does not start a second timer.
	// Replacing t retires any older thread, and the timestamp reset gives a full interval.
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
	 	// Cleared before start, so the new loop condition holds.
	 	stopIntersAd=false;
		t.start();
	}
	}
	public void reloadList(){
		
		// A new adapter over the filled field lists replaces the empty one; setting it again and
		// invalidating redraws every row.
		adapter = new MySimpleArrayAdapter(getBaseContext(), listFilenames, TYPES_BITMAP);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.invalidateViews();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	ProgressDialog dialog;
	switch (id) {
	case 0:
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setMessage("Unpacking...");
	dialog = progressDialog;
	break;
	default:
	dialog = null;
	}
	return dialog;
	}
}
