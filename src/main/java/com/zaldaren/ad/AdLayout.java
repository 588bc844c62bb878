/*
 * Shows HTML ad markup in a WebView that fills this RelativeLayout, and does its loading work on a
 * one-thread scheduler. Ads load only while the layout has a window and is visible. Manager setup
 * goes through ManagerInitRunnable and the ad request through LoadAdRunnable. showReceivedAd
 * renders a response and tells the listener how it went. Following a link in the ad stretches a
 * container set by the caller to fill its parent. Pressing Back then restores the saved size, may
 * send a click statistic and loads a fresh ad.
 */
package com.zaldaren.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.ad.utils.LocationUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Layout showing ads in a web view
 */
public class AdLayout extends RelativeLayout {
	/** Its thread ends after five idle seconds and starts again with new work. */
	private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private WebView mWebView;
    /**
     * True from the first link navigation until Back is released. While set, onKeyPreIme takes the
     * Back key.
     */
    private boolean expandableMode = false;
    private String mUserID = "";
    private String mAppID = "";
    public ProgressDialog progressDialog;
    private String mVersion;
    private int mOrder;
    private int mTextColor;
    private int mBgColor;
    private boolean mTestMode;
    private boolean mAllowLocation = false;
    private String mLongtitude = "";
    private String mLatitude = "";
    private String mGender = "";
    private int mAge = 0;
	private boolean autoRefresh = true;
	private int mWidth;
	private int mHeight;
	private String userAgent;
	private String responseUrl;
	private boolean hasWindow;
	private boolean isDisplayed;
	private AdListener listener;
	private AdManager adManager;
	private WeakReference<RelativeLayout> superViewReference;
	private WeakReference<Activity> activityReference;
	private ViewGroup adContainer;
	private String zaldarenAd;
	/**
	 * Size of adContainer saved when it expands, used to restore it on Back.
	 */
	private int initial_height;
	private int initial_width;
	/**
	 * Time in milliseconds at which the ad last expanded.
	 */
	private long clickTime;
	/**
	 * Network name parsed from the last shown ad, sent with the click statistic.
	 */
	private String network;
	
    

	/**
	 * init must run before setAllowLocation and initProgressDialog, because both read
	 * activityReference, which init sets. init also sets hasWindow, so this loadAd can request the
	 * first ad before the view is attached, provided it is visible.
	 */
	public AdLayout(Activity activity, String appID, String userID, int width,
			int height, int bgColor, int textColor, int order, int age,	String gender, boolean allowLocation, boolean debug) {
		
		super(activity);
		scheduler.setKeepAliveTime(5, TimeUnit.SECONDS);
		scheduler.allowCoreThreadTimeOut(true);
		this.mAge = age;
		this.mGender = gender;
		this.mOrder = order;
		this.mAppID = appID;
		this.mUserID = userID;
		this.mTestMode = debug;
		this.mWidth = width;
		this.mHeight = height;
		init(activity, bgColor, textColor);
		setAllowLocation(allowLocation);
		loadAd();
		initProgressDialog();
	}

	/**
	 * The dialog is dismissed by onPageFinished if it is showing when a page finishes.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this.activityReference.get());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);	
	}
	
	public String getZaldarenAd(){
		return zaldarenAd;
	}
	
	/**
	 * Fills AdUtils.CLICK_URL with the app ID, app version, library version and parsed network.
	 * Sends it with the WebView's user agent as a blocking GET. Here it is only called from the
	 * scheduler thread, which keeps network I/O off the UI thread. Protocol and I/O errors are
	 * only logged.
	 */
	private void doClickRequest(){
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String statURL = String.format(AdUtils.CLICK_URL, this.mAppID, this.mVersion, AdUtils.LIB_VERSION, this.network);
			HttpGet request = new HttpGet(statURL);
			request.setHeader("User-Agent", this.getUserAgent());
			
			httpclient.execute(request);
			httpclient.getConnectionManager().shutdown();
			
			Log.d("zaldaren", "statistic click URL " + statURL);
			
		} catch (ClientProtocolException e) {
			Log.d("zaldaren", "ClientProtocolException " + e);
		} catch (IOException e) {
			Log.d("zaldaren", "IOException " + e);
		}
		
	}

    private void init(Context context,final int bgColor, final int textColor){ 
    	superViewReference = new WeakReference<RelativeLayout>(this);
    	// The context must be an Activity, or this cast throws ClassCastException.
    	activityReference = new WeakReference<Activity>((Activity)context);
       	this.mTextColor = textColor;
    	this.mBgColor = bgColor;
    	Activity activity = activityReference.get();
    	AdLayout superView = (AdLayout) superViewReference.get();
    	if(null!=activity && null!=superView){
    		
    		// mVersion is used later by ManagerInitRunnable and the click URL.
    		mVersion = AdUtils.getAppVersion(activity);
	    	mWebView = new WebView(activity) {
				
				@Override
				public boolean onKeyPreIme(int keyCode, KeyEvent event) {
					
					// In expandable mode, Back is consumed on both key down and key up, and only
					// key up collapses the ad. Other keys, or Back when not expanded, get normal
					// WebView handling.
					boolean result = true;
					if(keyCode==KeyEvent.KEYCODE_BACK && expandableMode){
						
						if (event.getAction() == KeyEvent.ACTION_UP) {
							
							long now = Calendar.getInstance().getTimeInMillis();
							
							// the click statistic goes out off the UI thread
							if(now - clickTime >= 2000)
								scheduler.schedule(new Runnable() {
									public void run() {
										doClickRequest();
									}
								}, 0, TimeUnit.SECONDS);
							
							expandableMode = false;  
							ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
							lp.height = initial_height;
							lp.width= initial_width;
							adContainer.setLayoutParams(lp);
		    	    		mWebView.clearView();
		    	    		loadAd();							
						}
						
					}else{
						result =super.onKeyPreIme(keyCode, event);
					}
					return result;
				}
			};
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setSaveEnabled(true);
			mWebView.setFocusable(true);
	        // The WebView fills this layout in both directions, anchored to the top.
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT, 
	        		LayoutParams.FILL_PARENT);
	        
	        layoutParams.addRule(ALIGN_PARENT_TOP);
	        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	        mWebView.setVerticalScrollBarEnabled(false);
	        mWebView.setHorizontalScrollBarEnabled(false);
	        mWebView.setWebViewClient(new ZaldarenWebViewClient());
	        superView.addView(mWebView, layoutParams);
	        
	        // Read once and reused as the User-Agent header of the click request.
	        userAgent = mWebView.getSettings().getUserAgentString();
	        Log.d("AdLayout", "User-Agent = " + userAgent); 
	        // Both flags start true so the constructor's loadAd passes the window check.
	        isDisplayed = true;
	        hasWindow = true;
    	}
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();

    }
    
    @Override
    protected void onDetachedFromWindow(){
    	super.onDetachedFromWindow();
    	// With hasWindow false, later load requests are skipped and isDisplayed is cleared.
    	hasWindow = false;
    }
    
    @Override
	public void onWindowFocusChanged (boolean hasWindowFocus){
		// Focus follows hasWindow. Regaining focus after a skipped load (isDisplayed false) starts
		// one new load. Losing focus removes the WebView's child views.
		this.hasWindow = hasWindowFocus;
		if (hasWindow) {
			if (!this.isDisplayed)  {
				this.isDisplayed = true;
				loadAd();
			}
		} else {
				mWebView.removeAllViews();
		}
	}
      
    /**
     * Only clears hasWindow, so the next focus gain can start loading again.
     */
    public void stopAds(){
    	hasWindow = false; 
    }
    
    public void loadAd(){
    	this.checkAndLoadAd(false);
    }
    
    /**
     * Ignored when autoRefresh is off.
     */
    public void loadAdDelayed(){
    	if(autoRefresh){
    		this.checkAndLoadAd(true);
    	}
    }
    
    private void checkAndLoadAd(boolean isDelay){
		// If the view has no window or is not VISIBLE, nothing is scheduled. isDisplayed is
		// cleared so onWindowFocusChanged retries.
		if (hasWindow && this.getVisibility() == View.VISIBLE) {
			if(adManager == null)
		    	scheduler.schedule(new ManagerInitRunnable(this, mUserID, mAppID, mVersion,	mTextColor, mOrder, mTestMode), 0, TimeUnit.SECONDS);
			long delay = 0;
			if(isDelay){
				// The delay is in seconds: the manager's mTimeCycle if it is positive, else
				// AdUtils.DEFAULT_TIMEOUT. For example, mTimeCycle 0 falls back to the default.
				// This path reads adManager directly, so a manager must already be present.
				delay = this.adManager.mTimeCycle > 0?this.adManager.mTimeCycle:AdUtils.DEFAULT_TIMEOUT; 
			}
			// Coordinates are refreshed on each load. If no fix is available the previous ones
			// stay. When location is not allowed, values from setLocation, or empty strings, are
			// sent.
			if(mAllowLocation){
				Location location = LocationUtil.getCurrentLocation();
				if ( location != null)
				{
					mLatitude = Double.toString( location.getLatitude() );
					mLongtitude = Double.toString( location.getLongitude() );
				}
			}
			
	    	// Colors, age, gender and coordinates are taken at scheduling time. Later setter calls
	    	// affect only later loads.
	    	scheduler.schedule(new LoadAdRunnable(this, mTextColor, mBgColor, mAge, mGender, mLatitude, mLongtitude), delay, TimeUnit.SECONDS);				
		} else {
			isDisplayed = false;
		}
    }
    
	/**
	 * The WebView calls here need the UI thread. The response is kept for the public getter. Which
	 * listener callback runs depends on the static AdManager.isResponseNull flag, not on this
	 * response.
	 */
	void showReceivedAd(String response){
    	AdLayout superView = (AdLayout) superViewReference.get();
    	if(null!=superView){
    		Log.d("zaldaren", "Showing Ad. " + (this.autoRefresh?" New ad will be automatically loaded shortly.":""));
    		//Add it for statistics
    		this.network = getNetworkFromResponse(response);
    		
    		mWebView.clearView();
    		// A null base URL renders the markup as HTML in UTF-8.
    		mWebView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
    		this.zaldarenAd = response;
    		if(!AdManager.isResponseNull){
    			if(null!= this.listener){
    				this.listener.onReceivedAd(superView);
    			}
    		}else{
    			if(null!= this.listener){
    				this.listener.onFailedToReceiveAd(superView);
    			}
    		}
    			
    			
    		
    	} 	
	}
    
   
	
    /**
     * Drops all spaces, finds the {"network":" marker and copies characters up to the next quote
     * or the end. For example, <!-- {"network": "ab c"} --> gives "abc". With no marker the result
     * is an empty string.
     */
    private String getNetworkFromResponse(String response) {
  	  String searchStr = "{\"network\":\"";
  	  response = response.replace(" ", "");
        int start = response.indexOf(searchStr);
        StringBuilder network = new StringBuilder("");
        if(start < 0){
        	return network.toString();
        }
        int i = start + searchStr.length();
        // collect characters up to the closing quote of the network value
        while(i < response.length() && response.charAt(i) != '\"'){
        	network.append(response.charAt(i));
        	i++;
        }
        return network.toString();
  }
    
    /**
     * @param autoRefresh the autoRefresh to set
     */
    public void setAutoRefresh(boolean autoRefresh) {
    	this.autoRefresh = autoRefresh;
    }
    /**
     * @param listener the listener to set
     */
    public void setAdListener(AdListener listener) {
    	this.listener = listener;
    }
    
    public void setBGColor(final int bgColor) {
		this.mBgColor = bgColor;
	}

    public void setFontColor(final int textColor) {
		this.mTextColor = textColor;
	}

	/**
	 * @param activityRef the activityRef to set
	 */
	void setActivityReference(WeakReference<Activity> activityRef) {
		this.activityReference = activityRef;
	}

	/**
	 * @return the activityReference
	 */
	WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	/**
	 * @param adManager the adManager to set
	 */
	void setAdManager(AdManager adManager) {
		this.adManager = adManager;
	}
	
	AdManager getAdManager(){
		return this.adManager;
	}

	public void setUserID(String UserID) {
		this.mUserID = UserID;
	}

	public void setAppID(String appID) {
		this.mAppID = appID;
	}
	
	public void setGender(String gender){
		// Keeps only the first character, lowercased, so "Male" becomes "m". Null or empty input
		// leaves the old value.
		if(gender!=null && gender.length() > 0)
			mGender = gender.toLowerCase().substring(0, 1);
	}
	
	public void setAge(int age){
		
		// Only ages 1 to 99 are stored; other values are ignored.
		if(age > 0 && age < 100)
			mAge = age;
	}
	
	/**
	 * Enabling starts LocationUtil with the Activity. Disabling removes its listeners and clears
	 * the stored coordinates.
	 */
	public void setAllowLocation(boolean allow){
		
		mAllowLocation = allow;
		
		if ( mAllowLocation ){
			Activity activity = activityReference.get();
			LocationUtil.init(activity);
		}else{
			LocationUtil.removeAllLocationListeners();
			mLatitude = "";
	    	mLongtitude = "";
		}
		
	}
	
	/**
	 * Turns off automatic location first, which clears the coordinates. The fixed values stored
	 * next are then sent unchanged on every load.
	 */
	public void setLocation(double latitude, double longtitude ){
		setAllowLocation(false);
		
		mLatitude = Double.toString( latitude );
		mLongtitude = Double.toString( longtitude );
	}
	
	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * @return the responseUrl
	 */
	public String getResponseUrl() {
		return responseUrl;
	}

	/**
	 * @param responseUrl the responseUrl to set
	 */
	void setResponseUrl(String responseUrl) {
		this.responseUrl = responseUrl;
	}

	/**
	 * @return true if Ad layout is in expandable mode
	 */
	public boolean isExtendableMode() {
		return expandableMode;
	}

	/**
	 * @return the adContainer
	 */
	public ViewGroup getAdContainer() {
		return adContainer;
	}

	/**
	 * @param adContainer the adContainer to set
	 */
	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}

	/**
	 * Web view client that expands the ad container when an ad link is opened
	 */
    private class ZaldarenWebViewClient extends WebViewClient {

        /**
         * With a View parent, every navigation is handled here and the method returns true. The
         * first one saves the container size, stretches it to fill its parent, records clickTime
         * and brings the WebView to the front. The URL then loads in this same WebView. This needs
         * setAdContainer to have been called. Without a View parent, default handling applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	boolean result = true;
        	if(getParent() instanceof View){
        		
        		if (!expandableMode ){
            		expandableMode = true;
            		clickTime = Calendar.getInstance().getTimeInMillis();
        			ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        			initial_height = lp.height;
        			initial_width = lp.width;
        			lp.height = ViewGroup.LayoutParams.FILL_PARENT;
        			lp.width= ViewGroup.LayoutParams.FILL_PARENT;
        			adContainer.setLayoutParams(lp);
        			view.requestFocus();
            		view.bringToFront();
                }
                
        		view.loadUrl(url);
                
                
        	}else{
        		result = super.shouldOverrideUrlLoading(view, url);
        	}
        	
            return result;
        }

		/**
		 * Closes the progress dialog once any page finishes loading.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressDialog.isShowing()){
		        progressDialog.dismiss();	
			}	
		}
        
    }

}
