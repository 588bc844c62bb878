package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.BannerView;
import com.zaldaren.ad.AdLayout;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Contact;
import com.zaldaren.adhandler.obj.Extra;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdHandlerLayout extends RelativeLayout {

	/**
	 * A Runnable that sets up the AdHandler and schedules the next HandleAdRunnable.
	 */
	private static class InitRunnable implements Runnable {
		
		/** This is a weak reference so that we don't keep an AdHandlerLayout longer than we need it. */
		private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
		private String shortName;
		
		public InitRunnable(AdHandlerLayout adHandlerLayout, String shortName) {
			this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
			this.shortName = shortName;
		}
		
		@Override
		public void run() {
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
			if (adHandlerLayout != null) {
				
				Activity activity = adHandlerLayout.activityReference.get();
				if (activity != null) {
				
					if (adHandlerLayout.adManager == null) {
						adHandlerLayout.adManager = new AdHandlerManager(new WeakReference<Context>(activity.getApplicationContext()), shortName, AdHandlerData.getBannerWidth(activity), AdHandlerData.getBannerHeight(activity), AdHandlerData.getAppVersion(activity));
						// the user agent has to be known before the config is fetched
						adHandlerLayout.adManager.setUserAgent(adHandlerLayout.userAgent);
					}
					// The manager is built even without a window so it exists once the window
					// returns. isInSchedule is cleared so the next VISIBLE or SCREEN_ON event can
					// schedule this work again.
					if (!adHandlerLayout.hasWindow) {
						adHandlerLayout.isInSchedule = false;
						return;
					}
					
					adHandlerLayout.adManager.fetchConfig();
					adHandlerLayout.extra = adHandlerLayout.adManager.getExtra();
					Log.i("main", "EXTRA " + adHandlerLayout.extra);
					// no config yet, try again later
					if (adHandlerLayout.extra == null) {
						adHandlerLayout.scheduler.schedule(this, 30, TimeUnit.SECONDS);
					}
					else {
						adHandlerLayout.showAd();
					}
				
				}
			}
		}
		
	}
	
	private static class HandleAdRunnable implements Runnable {
		
		/** This is a weak reference so that we don't keep an AdHandlerLayout longer than we need it. */
		private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
		
		public HandleAdRunnable(AdHandlerLayout adHandlerLayout) {
			this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
		}
		
		@Override
		public void run() {
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
			if (adHandlerLayout != null) {
				adHandlerLayout.handleAd();
			}
		}
		
	}
	
	public static class ViewAdRunnable implements Runnable {
	   private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
	   private Adnetwork network;
	   private ViewGroup nextView;
	   private boolean runPrePush = false;
	   
	   public ViewAdRunnable(AdHandlerLayout adHandlerLayout, ViewGroup nextView) {
		    this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
		    this.nextView = nextView;  
		}
	   
	   public ViewAdRunnable(AdHandlerLayout adHandlerLayout, ViewGroup nextView, Adnetwork network, boolean runPrePush) {
		    this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
		    this.nextView = nextView;
		    this.network = network;
		    this.runPrePush = runPrePush;
		}
	
	   @Override
	   public void run() {
		   AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		   if (this.runPrePush && adHandlerLayout != null) {
			   adHandlerLayout.prePushSubView(nextView, network);  
		   }
		   else if (adHandlerLayout != null) {
			   adHandlerLayout.pushSubView(nextView); 
	       }  
	   }
	}
	
	private static class RotateAdRunnable implements Runnable {
		/** This is a weak reference so that we don't keep an AdHandlerLayout longer than we need it. */
		private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
		
		public RotateAdRunnable(AdHandlerLayout adHandlerLayout) {
			this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
		}
		
		@Override
		public void run() {
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
			if (adHandlerLayout != null) {
				// Rotation is postponed while the first child is a BannerView that has no children
				// yet, so an empty banner is never swapped out before it has shown anything.
				if  ( (adHandlerLayout.getChildCount() > 0) && (adHandlerLayout.getChildAt(0) instanceof BannerView) && (((ViewGroup) adHandlerLayout.getChildAt(0)).getChildCount() == 0) ) {
					// the banner has no content yet, postpone the rotation
					adHandlerLayout.showThreadedDelayed();
				}
				else if ( (adHandlerLayout.getChildAt(0) instanceof AdLayout) && (((AdLayout) adHandlerLayout.getChildAt(0)).isExtendableMode()) ) {
					// the ad is in extended mode, postpone the rotation
					adHandlerLayout.showThreadedDelayed();
				}
				else {
					adHandlerLayout.showAd();
				}
			}
		}
	}
	
	/**
	 * Screen off only clears hasWindow, so the running chain stops at its next showAd or
	 * InitRunnable. Screen on restarts the chain only if no chain is already scheduled, which
	 * keeps a single rotation loop.
	 */
	public class ScreenReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	            killAdHandler();
	        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	hasWindow = true;
	        	if (!isInSchedule) {
					isInSchedule = true;
					if (extra == null)
						scheduler.schedule(new InitRunnable(AdHandlerLayout.this, mName), 0, TimeUnit.SECONDS);
					else if (isFirstAdDelay)
						showThreadedDelayed();
					else
						showThreadedNow();
				}
	        }
	    }

	}
	
	public final Handler handler = new Handler();
	/**
	 * A single-thread scheduler runs the init and rotation work in order off the UI thread. View
	 * changes are posted back through handler. Its thread ends when it has had no work for five
	 * seconds, so a layout that is done with leaves no thread behind, and starts again with new work.
	 */
	public final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

	/** This is a weak reference so that we don't keep an Activity longer than we need it. */
	public WeakReference<Activity> activityReference;
	/** This is a weak reference so that we don't keep a detached AdHandlerLayout longer than we need it. */
	public WeakReference<RelativeLayout> superViewReference;
	public AdHandlerManager adManager;
	public Extra extra;
	public Adnetwork nextNetwork;
	public Adnetwork activeNetwork;
	
	private boolean autoRefresh = true;
	private boolean hasWindow;
	/**
	 * This is true while an InitRunnable or RotateAdRunnable chain is pending. Every place that
	 * stops the chain must reset it, or the chain will never be restarted.
	 */
	private boolean isInSchedule;
	private boolean isFirstAdDelay = false;
	private String mName;
	private int bannerResId;
	private ScreenReceiver mReceiver;
	private String userAgent;

	private Random random = new Random();
	private static final String[] socialStrings = {
		"may enjoy it! And u?",
		"may like it! And u?",
		"may think you should try it!",
		"may love it! How about u?"
	};

	public AdHandlerLayout(Context context, String name, int bannerResId) {
		super(context);

		this.activityReference = new WeakReference<Activity>((Activity) context);
		this.superViewReference = new WeakReference<RelativeLayout>(this);
		this.mName = name;
		this.hasWindow = true;
		// It is set before scheduling so the first VISIBLE event does not start a second init.
		this.isInSchedule = true;
		this.bannerResId = bannerResId;
		this.scheduler.setKeepAliveTime(5, TimeUnit.SECONDS);
		this.scheduler.allowCoreThreadTimeOut(true);
		this.scheduler.schedule(new InitRunnable(this, this.mName), 0, TimeUnit.SECONDS);
		Log.e("main", "INIT RUNNABLE SHOULD START");
		
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		try {
			this.userAgent = new WebView(context).getSettings().getUserAgentString();

		} catch (Exception e) {
			Log.e("main", "Cannot get/set user agent in AdHandlerLayout", e);
		}
		
		if (bannerResId != 0)
			setBackgroundResource(bannerResId);
		
	}
	
	public AdHandlerLayout(Context context, String name) {
		this(context, name, 0);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Activity activity = this.activityReference.get();
		if (visibility == View.VISIBLE) {
			this.hasWindow = true;
			if (!isInSchedule) {
				isInSchedule = true;
					
				// Without an Extra there is no refresh rate or network yet, so init runs again
				// instead of rotating.
				if (extra == null)
					this.scheduler.schedule(new InitRunnable(this, this.mName), 0, TimeUnit.SECONDS);
				else if (isFirstAdDelay)
					showThreadedDelayed();
				else
					showThreadedNow();
			}	
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			
			mReceiver = new ScreenReceiver();
			// A new receiver is registered on every VISIBLE event. The unregister below removes
			// only the most recent one.
			activity.registerReceiver(mReceiver, filter);
		}
		else {
			hasWindow = false;
			try {
				// This throws IllegalArgumentException if mReceiver was never registered, for
				// example when the layout is hidden before it is first shown.
				activity.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				Log.e("main", "Caught IllegalArgumentException while unregistering ScreenReceiver", e);
			}
		}
	}
	
	/** 
	 * Indicates to the AdHandler that it should stop all actions.
	 */
	public void killAdHandler() {
		hasWindow = false;
	}
	
	/**
	 * Rollover to another ad network.
	 */
	public void rollover() {
		// A null rollover means the rollover list is used up. It is reset, and handleAd with a
		// null network then shows the background banner and waits one refresh period.
		nextNetwork = adManager.getRollover();
		if (nextNetwork == null)
			adManager.resetRollover();

		handler.post(new HandleAdRunnable(this));
	}
	
	/** Get the next Adnetwork to display */
	private void showAd() {
	    Log.d("main", "SHOW AD " + hasWindow);
		// This is the stop point of the rotation chain when there is no window or the screen is
		// off.
		if (!hasWindow) {
			isInSchedule = false;
			return;
		}
		
		nextNetwork = adManager.getNetwork();
	
		handler.post(new HandleAdRunnable(this));
	}
	
	/** Download an ad from the Adnetwork immediately. */
	public void showThreadedNow() {
		scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);

	}
	
	/** Download an ad from the Adnetwork after the next refresh time. */
	public void showThreadedDelayed() {
		// With auto refresh off, the chain ends here and isInSchedule is cleared, so a later
		// VISIBLE event can start one more cycle.
		if (!autoRefresh) {
			isInSchedule = false;
			return;
		}
		// The delay is extra.refreshRate in seconds. extra must be non-null by now, because only
		// InitRunnable's success path and later callers reach this point.
		scheduler.schedule(new RotateAdRunnable(this), extra.refreshRate, TimeUnit.SECONDS);
	}
	
	/** Download an ad from the Adnetwork. */
	private void handleAd() {
		Handler adHandler = AdHandlerData.getAdHandler();
		if (adHandler != null) {
			adHandler.sendEmptyMessage(AdHandlerData.AD_REQUESTED);
		}

		// Without a network or connectivity, the background banner is restored and rotation is
		// retried after a refresh period.
		if (nextNetwork == null || !AdHandlerData.isNetworkAvailable(activityReference.get())) {
			setBackgroundResource(bannerResId);
			showThreadedDelayed();
		}
		else if (getVisibility() != View.VISIBLE && autoRefresh) {
			showThreadedDelayed();
		}
		else {
			try {
				AdHandlerAdapter.handle(this, nextNetwork);
			} catch (Throwable t) {
				Log.w("main", "Caught an exception in adapter:", t);
				rollover();
			}
		}

	}
	
	/**
	 * Opens the publisher's market page when the background banner is touched.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:	        
	        	// A background is present only while no ad has been pushed, because pushSubView
	        	// clears it. Returning false means children still receive the touch.
	        	if (getBackground() != null) {
	        		try {
	        			activityReference.get().startActivity(marketIntent);
	        		} catch (Exception e) {
	        			Log.w("main", "Could not handle click to market://search?q=pub:ExamplePublisher", e);
	        		}
	        	}            	
	        break;
	    }
	    return false;
	}
	
	public View createSocialContainer() {
		
		/* Get random contact */
		Contact contact = getRandomContact();
		
		RelativeLayout socialLayout = null;
		if (contact == null){
			AdHandlerData.disableSocialAd();
		}
		else {
			Bitmap contactPhoto = null;
	    	if (contact.getPhotoId() != null) {
	    		// The photo id is parsed as a long and throws NumberFormatException if it is not
	    		// numeric.
	    		contactPhoto = AdHandlerData.ContactsInitRunnable.loadContactPhoto(activityReference.get().getContentResolver(), Long.parseLong(contact.getPhotoId()), Long.parseLong(contact.getPhotoId()));
	    	} 
			View socialView = createSocialView(contactPhoto, contact.getFirstName());
			socialLayout = new RelativeLayout(this.activityReference.get());
			socialLayout.setBackgroundColor(AdHandlerData.getBackgroundColor());
			RelativeLayout.LayoutParams rlSocialLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AdHandlerData.getSocialPlaceHeight(activityReference.get()));
			rlSocialLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	socialLayout.addView(socialView, rlSocialLayout);
		}
	    // Null is returned when no contact exists, after social ads have been disabled.
	    return socialLayout;
	}
	
	private View createSocialView(Bitmap bm, String firstName) {
		RelativeLayout socialLayout = new RelativeLayout(this.activityReference.get());
	    ImageView image = null;
	    if (bm != null) {
	    	image = new ImageView(this.activityReference.get());
	    	image.setId(11);
	    	image.setImageBitmap(bm);
	    	RelativeLayout.LayoutParams rlImage = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	rlImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	socialLayout.addView(image, rlImage);
	    }

	    RelativeLayout.LayoutParams rlTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    rlTextView.leftMargin = 3;
		if (image != null) {
			  // With a photo the text sits to the right of it, vertically centred. Without a photo
			  // no rule is added, so it sits top-left.
			  rlTextView.addRule(RelativeLayout.RIGHT_OF, image.getId());
			  rlTextView.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		TextView tv = new TextView(this.activityReference.get());
		tv.setTextColor(AdHandlerData.getTextColor());
		String socStr = getSocialText();
		// String.valueOf turns a null first name into "null" instead of throwing.
		StringBuilder sb = new StringBuilder(String.valueOf(firstName));
		sb.append(" ");
		sb.append(socStr);
		String finalString = sb.toString();
		tv.setText(finalString);
		// The text size shrinks by string length: under 24 characters gives 22, under 30 gives 19,
		// under 36 gives 15, under 42 gives 12, otherwise 8. Without a photo the size is scaled by
		// 1.2, so 19 becomes 23.
		int textSizeCalc = 0;
		if (finalString.length() < 24)
			textSizeCalc = 22;
		else {
			if (finalString.length() < 30)
				textSizeCalc = 19;
			else {
				if (finalString.length() < 36)
					textSizeCalc = 15;
				else {
					if (finalString.length() < 42)
						textSizeCalc = 12;
						else
							textSizeCalc = 8;
				}
			}
		}
		if (bm == null) {
			textSizeCalc = (int) Math.round(textSizeCalc * 1.2);
		}	
		tv.setTextSize(textSizeCalc);
		socialLayout.addView(tv, rlTextView);
		return socialLayout;
	}
	
	private String getSocialText() {
		return socialStrings[random.nextInt(socialStrings.length)];
	}
	
	private Contact getRandomContact() {
		/* Get contact with picture */
		ArrayList<Contact> contactWithPhotoList = AdHandlerData.ContactsInitRunnable.getContactWithPhotoList();
	    ArrayList<Contact> contactWithoutPhotoList = AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList();
	    Contact contact = null;
	    if (contactWithPhotoList != null && contactWithoutPhotoList != null) {	
	    	// With fewer than 8 photo contacts, contacts without a photo are added to the pool.
	    	// This changes the list returned by ContactsInitRunnable, so repeated calls keep
	    	// growing it.
	    	if (contactWithPhotoList.size() < 8) {
	    		contactWithPhotoList.addAll(contactWithoutPhotoList);
	    	}
	    	if (contactWithPhotoList.size() > 0) {
	    		int n = random.nextInt(contactWithPhotoList.size());
	    		contact = contactWithPhotoList.get(n);
	    	}
	    }
	    return contact;
	}
	
	public void pushSubView(ViewGroup nextView) {
		
		RelativeLayout superView = superViewReference.get();
		if (superView != null && nextNetwork != null) {			
			activeNetwork = nextNetwork;
			
			// These network ids are staged in advance by prePushSubView as a hidden tagged
			// container. Here that container is revealed and every other child is removed, instead
			// of adding nextView.
			if (activeNetwork.id == 120 || activeNetwork.id == 113 
				|| activeNetwork.id == 206) {
				int childCount = superView.getChildCount();
				// Removal is collected first and done afterwards, because removing inside the loop
				// would shift the child indices being walked.
				ArrayList<View> listToDelete = new ArrayList<View>();
				for (int i = 0; i < childCount; i++) {
					View jtViewContainer = superView.getChildAt(i);
					String tag = (String)jtViewContainer .getTag();
		        	Log.e("main", "PUSH TAG " + tag);
		        	if (tag != null && tag.equals("JT or NEXAGE or Applovin")) {
		        		Log.e("main", "Jumptap or NEXAGE or Applovin VISIBLE ");
		        		jtViewContainer.setVisibility(View.VISIBLE);
		        	}
		        	else {
		        		listToDelete.add(jtViewContainer);
		        	}
				}
				for (int i = 0; i < listToDelete.size(); i++){
					superView.removeView(listToDelete.get(i));
				}
			}
			else {
				superView.removeAllViews();
				if (AdHandlerData.isSocialAdEnable()) {
					RelativeLayout.LayoutParams rlSocialContainer = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rlSocialContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					View socialContainer = createSocialContainer();
					if (socialContainer != null) {
						final ViewGroup adView = nextView;
						socialContainer.setOnTouchListener(new OnTouchListener() {
	
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Touches on the social strip are forwarded to the ad view so the
								// whole area acts as the ad.
								return adView.onTouchEvent(event);
							}
	
						});
						socialContainer.setId(12);
						superView.addView(socialContainer, rlSocialContainer);
					}
				}
				RelativeLayout.LayoutParams rlNextView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// below the social strip, when there is one
				rlNextView.addRule(RelativeLayout.BELOW, 12);
				superView.addView(nextView, rlNextView);
			}
			
			// Clearing the background also turns off the market-page click in
			// onInterceptTouchEvent.
			setBackgroundDrawable(null);
		}
	}
	
	public void prePushSubView(ViewGroup nextView, Adnetwork network) {
		
		RelativeLayout superView = superViewReference.get();
		if (superView != null && network != null) {
			if (network.id == 120 || network.id == 113 
				|| network.id == 206) {
				
				RelativeLayout.LayoutParams rlAdParent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rlAdParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				RelativeLayout.LayoutParams rlAdView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdHandlerData.getBannerHeight(activityReference.get(), true));
				rlAdView.addRule(RelativeLayout.BELOW, 12);

		    	RelativeLayout.LayoutParams rlSuperView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	rlSuperView.addRule(RelativeLayout.CENTER_IN_PARENT);
				
		    	RelativeLayout adParent = new RelativeLayout(activityReference.get());
		    	int childCount = superView.getChildCount();
		    	String tag = null;
		    	// Any earlier staged container is removed so only one tagged container exists.
		    	// Removal inside the loop shifts the indices, so getChildAt can return null past
		    	// the end, and the null check stops the walk.
		    	for (int i = 0; i < childCount; i++) {
		    		View jtViewContainer = superView.getChildAt(i);
		    		
		    		if (jtViewContainer == null) break;
		    		
		    		tag = (String)jtViewContainer.getTag();
		    		if (tag != null && tag.equals("JT or NEXAGE or Applovin")) {
		    			superView.removeView(jtViewContainer);
		    		}
		    	}
		    	if (AdHandlerData.isSocialAdEnable()) {
					View socialContainer = createSocialContainer();
					if (socialContainer != null) {
						final ViewGroup adView = nextView;
						socialContainer.setOnTouchListener(new OnTouchListener() {	
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return adView.onTouchEvent(event);
							}
						});
						socialContainer.setId(12);
						adParent.addView(socialContainer, rlAdParent);
					}
				}
		    	adParent.addView(nextView, rlAdView);	    	
		    	
		    	// kept hidden until pushSubView makes it visible
		    	adParent.setTag("JT or NEXAGE or Applovin");
		    	adParent.setVisibility(View.INVISIBLE);
		    	superView.addView(adParent, rlSuperView);
			}
		}
	}

	/**
	 * Set whether or not the AdHandler should auto refresh ads.
	 * @param refresh Whether or not the AdHandler should auto refresh ads
	 */
	public void setAutoRefresh(boolean refresh) {
		autoRefresh = refresh;
	}

	public void setFirstAdDelayed(boolean delay) {
		isFirstAdDelay = delay;
	}
	
	/**
	 * This returns 0 until a config has been fetched.
	 */
	public int getAdsFreeRate() {
		if (extra != null) {
			return extra.adsFreeRate;
		}
		return 0;
	}
}
