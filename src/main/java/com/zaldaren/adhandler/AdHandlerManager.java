package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdHandlerManager is an interface to the chain of ad network JSON configs. It
 * accesses the networks in a round robin fashion, implemented as a Java
 * Iterator. fetchConfig blocks on web access, so it should be called
 * asynchronously.
 */
public class AdHandlerManager {

	private static final String TAG = "main";

	private String mName;
	private String mVersion;
	private WeakReference<Context> mContextReference;
	public Extra extra;

	private List<Adnetwork> networks;
	private List<Adnetwork> interNetworks;

	private Iterator<Adnetwork> rollover;
	private Iterator<Adnetwork> interRollover;

	private String mUserAgent;
	private Gender mGender;
	private int mAge;

	/**
	 * Static, so one value is shared by every instance.
	 */
	private static long mConfigExpireTimeout = 20 * 60 * 1000;

	/**
	 * The config address, with slots for app, version and lib; the system property
	 * adhandler.config replaces it.
	 */
	public static String configUrl = System.getProperty("adhandler.config",
			"https://config.adhandler.example/sdk/?app=%s&platform=android&version=%s&lib=%s");

	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 150;

	/**
	 * @param name
	 *            name used for the preferences file and the config request.
	 */
	public AdHandlerManager(WeakReference<Context> weakReference, String name, int width, int height,
			String appver) {
		this.mName = name;
		this.mVersion = appver;
		this.mContextReference = weakReference;
	}

	public AdHandlerManager(WeakReference<Context> weakReference, String name, int width, int height,
			String appver, String textColor) {
		this.mName = name;
		this.mVersion = appver;
		this.mContextReference = weakReference;
	}

	/**
	 * Call this in your Activity to cause the config period to be changed to
	 * the timeout provided. The default value is 20 minutes. The change does
	 * not take effect until the next config fetch. Setting it to -1 or 0 makes
	 * every fetch bypass the cached config.
	 * 
	 * @param mConfigExpireTimeout
	 *            value to set (in milliseconds) as the config expire timeout
	 */
	public static void setConfigExpireTimeout(long mConfigExpireTimeout) {
		AdHandlerManager.mConfigExpireTimeout = mConfigExpireTimeout;
	}

	/**
	 * Fetches the most recent config JSON and stores it for use. Several config
	 * fields will be accessible after this call returns.
	 */
	public void fetchConfig() {
		Context context = this.mContextReference.get();

		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
		String config = prefs.getString("xim_config", null);

		long timestamp = prefs.getLong("xim_timestamp", -1);

		Log.d(TAG, "Preferencess:" + this.mName + " (XIM_CONFIG): \"" + config + "\", \""
				+ "(XIM_TIMESTAMP):" + timestamp);

		AdHandlerData.addText("Preferencess:" + this.mName + " (XIM_CONFIG): \"" + config + "\", \""
				+ "(XIM_TIMESTAMP):" + timestamp + "\n\n\n");

		//
		// Check config cache for validity, if we should make a request, do so
		//
		if (config == null || mConfigExpireTimeout == -1
				|| System.currentTimeMillis() >= (timestamp + mConfigExpireTimeout)) {
			// Reached when nothing is cached, the timeout is -1, or the cached copy is older than
			// the timeout. A timeout of 0 always passes the time test.
			Log.i(TAG, "No config found, fetching new");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The request always sends "default" as the version and a fixed library version.
			String url = String.format(configUrl,
					this.mName, "default", "1.0.2");
			HttpGet httpGet = new HttpGet(url);
			if (mUserAgent != null) {
				httpGet.setHeader("User-Agent", mUserAgent);
			}

			HttpResponse response;
			try {
				response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The cache and its timestamp are only rewritten when a body arrives with status 200
				// and is read whole. Otherwise the stale cached config, or null, is parsed below.
				if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// A Simple JSON Response Read
					InputStream instream = entity.getContent();
					// Null here means reading the body failed.
					String body = convertStreamToString(instream);

					//
					// Config fetched, write it to the cache of this apps'
					// Preferences
					//
					if (body != null) {
						config = body;
						final SharedPreferences.Editor edit = prefs.edit();
						edit.putString("xim_config", config);
						edit.putLong("xim_timestamp", System.currentTimeMillis());
						edit.commit();
					}

				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "Caught ClientProtocolException in fetchConfig()", e);
			} catch (IOException e) {
				Log.e(TAG, "Caught IOException in fetchConfig()", e);
			}
			httpClient.getConnectionManager().shutdown();
		}
		parseConfigurationString(config);
	}

	public Adnetwork getInterstitialRollover() {
		Adnetwork result = null;

		// Returns null once every interstitial network has been handed out, until
		// resetInterstitialRollover restarts it.
		if (interRollover != null && interRollover.hasNext()) {
			result = interRollover.next();
		}

		return result;
	}

	public void resetInterstitialRollover() {
		if (this.interNetworks != null) {
			// Restarts from the first entry with no rotation.
			interRollover = this.interNetworks.iterator();
		}
	}

	public void prepareInterstitialAd(WeakReference<Activity> weakReference, Adnetwork adnetwork, Handler handler) {
		// The Activity may already be collected and is passed on as is.
		Activity activity = weakReference.get();

		if (adnetwork != null) {
			// This replaces the single shared interstitial adapter. A null adnetwork leaves the
			// previous one in place.
			AdHandlerData.interstitialAdapter = AdHandlerAdapter.getAdapter(activity, adnetwork, handler);
			if (AdHandlerData.interstitialAdapter != null) {
				AdHandlerData.interstitialAdapter.prepareInterstitialAd();
			}
		}
	}

	public Extra getExtra() {
		return this.extra;
	}

	public AdHandlerAdapter getInterstitialAdapter(WeakReference<Activity> weakReference, Adnetwork adnetwork,
			Handler handler) {

		AdHandlerAdapter adapter = null;
		Activity activity = weakReference.get();
		if (adnetwork != null) {
			adapter = AdHandlerAdapter.getAdapter(activity, adnetwork, handler);
		}
		return adapter;
	}

	/**
	 * Gets the first result always. Advances the rollover iterator, which
	 * makes round robin possible.
	 * 
	 * @return Adnetwork representing next network to fetch ad from
	 */
	public Adnetwork getNetwork() {
		// Always returns the head of networks, or null while none are parsed. The shared rollover
		// skips that same head, so with [A,B,C] this gives A and later getRollover calls give B,
		// C, then null.
		if (this.networks == null) {
			return null;
		}
		Iterator<Adnetwork> iterator = this.networks.iterator();
		Adnetwork result = null;
		if (iterator.hasNext()) {
			result = iterator.next();
		}

		// have the rollover catch up (skip one) as normal.
		if (rollover != null && rollover.hasNext()) {
			rollover.next();
		}

		return result;
	}

	/**
	 * For rollover, this is advanced after getNetwork() is called.
	 * 
	 * @return Adnetwork representing this network to fetch ad from
	 */
	public Adnetwork getRollover() {
		Adnetwork result = null;

		// Returns null when the list is exhausted or no config has been parsed.
		if (rollover != null && rollover.hasNext()) {
			result = rollover.next();
			Log.d(TAG, "NEXT IS  " + result.id);
		}
		return result;
	}

	public void resetRollover() {
		if (this.networks != null) {
			if (this.extra != null && this.extra.rotation) {
				int swap = 0;
				while (rollover != null && rollover.hasNext()) {
					rollover.next();
					swap++;
				}
				// Rotation counts the entries the rollover has not yet handed out and rotates the
				// list by that count, so the next pass starts just after the last network used.
				// With [A,B,C] and only A consumed, 2 remain and the list becomes [B,C,A]. If
				// every entry was consumed, swap is 0 and the order stays.
				Collections.rotate(this.networks, swap);
			}
			// The new iterator must be made after the rotate, because it edits networks in place.
			this.rollover = this.networks.iterator();
		}
	}

	private String convertStreamToString(InputStream is) {
		// Each line gets a trailing newline. A failure while reading or while closing the stream
		// makes the result null and discards what was read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
	}

	private void parseConfigurationString(String jsonString) {
		// With no cached or fetched config, the previous state stays untouched.
		if (jsonString == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			// The order matters. A missing "extra" resets extra to defaults and skips both arrays.
			// A missing "networks" skips "inetworks", which keeps its earlier list.
			parseExtraJson(json.getJSONObject("extra"));
			parseNetworksJson(json.getJSONArray("networks"));
			parseInterstitialNetworksJson(json.getJSONArray("inetworks"));

		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse response from JSON. This may or may not be fatal.", e);
			this.extra = new Extra();
		}

	}

	private void parseExtraJson(JSONObject json) {
		// Fields are read in order. The first missing key leaves it and all later fields at their
		// Extra defaults, and the partial object still replaces the old one.
		Extra extra = new Extra();
		try {
			extra.refreshRate = json.getInt("refresh_rate");
			extra.adsFreeRate = json.getInt("ads_free_rate");
			extra.testMode = json.getBoolean("test_mode");
			extra.rotation = json.getBoolean("rotation");
			extra.toaster = json.getInt("toaster");
			extra.optional = json.getString("optional");

		} catch (JSONException e) {
			Log.e(TAG, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		this.extra = extra;
	}

	private void parseNetworksJson(JSONArray json) {
		List<Adnetwork> ret = new ArrayList<Adnetwork>();
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonRation = json.getJSONObject(i);
				Adnetwork ration = null;
				if (jsonRation != null) {
					ration = new Adnetwork();
					ration.id = jsonRation.getInt("id");
					ration.priority = jsonRation.getInt("priority");
					ration.keywords = jsonRation.getString("keywords");
					ration.location = jsonRation.getBoolean("location");
					switch (ration.id) {
					case 101:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 102:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 103:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 104:

						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						break;
					case 105:
						// This network takes no parameters.
						ration.param1 = null;
						break;
					case 107:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 110:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 113:
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						break;
					case 118:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 120:
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						break;
					case 138:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 206:
						// On SDK levels below 8 this network is dropped from the list.
						if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
							ration.param1 = jsonRation.getString("param1");
							ration.param2 = jsonRation.getString("param2");
						} else {
							continue;
						}
						break;
					default:
						// Unknown ids are logged and left out.
						Log.w(TAG, "Don't know how to fetch key for unexpected ration type: " + ration.id);
						continue;
					}
					// order counts earlier entries with the same id. For ids 101, 102, 101 the
					// orders are 0, 0, 1.
					Iterator<Adnetwork> iterator = ret.iterator();
					int order = 0;
					while (iterator.hasNext()) {
						if (iterator.next().id == ration.id) {
							order++;
						}
					}
					ration.order = order;
					ret.add(ration);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
		}
		// Entries parsed before a JSONException are kept. The list and the fresh rollover always
		// replace the old ones, even when the array was empty.
		Collections.sort(ret);

		this.networks = ret;
		this.rollover = this.networks.iterator();
	}

	private void parseInterstitialNetworksJson(JSONArray json) {
		List<Adnetwork> ret = new ArrayList<Adnetwork>();
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonRation = json.getJSONObject(i);
				Adnetwork ration = null;
				if (jsonRation != null) {
					ration = new Adnetwork();
					ration.id = jsonRation.getInt("id");
					ration.priority = jsonRation.getInt("priority");
					ration.location = jsonRation.getBoolean("location");
					switch (ration.id) {
					case 101:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 102:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 104:
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						break;

					case 105:
						ration.param1 = null;
						break;
					case 111:
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						break;
					case 118:
						ration.param1 = jsonRation.getString("param1");
						break;
					case 128:
						if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
							ration.param1 = jsonRation.getString("param1");
							ration.param2 = jsonRation.getString("param2");
						} else {
							continue;
						}
						break;
					case 200:
						if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
							ration.param1 = jsonRation.getString("param1");
							ration.param2 = jsonRation.getString("param2");
						} else {
							continue;
						}

						LeadboltAdapter.parseParam(ration.param1);

						// Messages 5 and 6 go to the shared handler for every such entry, even
						// when the entry is then left out of the interstitial list.
						AdHandlerData.getAdHandler().sendEmptyMessage(AdHandlerData.INTER_AD_LEADBOLT);

						// Whether the entry is kept depends on the parameter just parsed.
						if (LeadboltAdapter.isInterstitial()) {
							break;
						} else {
							continue;
						}
					case 206:
						if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
							ration.param1 = jsonRation.getString("param1");
							ration.param2 = jsonRation.getString("param2");
						} else {
							continue;
						}

						ApplovinAdapter.parseParam(ration.param1);

						AdHandlerData.getAdHandler().sendEmptyMessage(AdHandlerData.INTER_AD_APPLOVIN);

						if (ApplovinAdapter.isInterstitial()) {
							break;
						} else {
							continue;
						}
					default:
						Log.w(TAG, "Don't know how to fetch key for unexpected ration type: " + ration.id);
						continue;
					}

					ret.add(ration);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
		}
		Collections.sort(ret);

		this.interNetworks = ret;
		this.interRollover = this.interNetworks.iterator();
	}

	public Adnetwork getNetworkById(int networkId) {
		if (this.networks != null) {
			Iterator<Adnetwork> iterator = this.networks.iterator();
			while (iterator.hasNext()) {
				Adnetwork network = iterator.next();
				// Returns the first match in the current list order, so later entries with the
				// same id are never found here.
				if (network.id == networkId) {
					return network;
				}
			}
		}
		return null;
	}

	public Adnetwork getInterNetworkById(int networkId) {
		if (this.interNetworks != null) {
			Iterator<Adnetwork> iterator = this.interNetworks.iterator();
			while (iterator.hasNext()) {
				Adnetwork network = iterator.next();
				if (network.id == networkId) {
					return network;
				}
			}
		}
		return null;
	}

	public int getFirstInterNetworkID() {
		if (this.interNetworks != null && !this.interNetworks.isEmpty()) {
			Adnetwork network = this.interNetworks.get(0);
			if (network != null) {
				return network.id;
			}
		}
		// -1 means no interstitial network is configured.
		return -1;
	}

	/**
	 * Stores the app version. The config request always sends "default".
	 * 
	 * @param version - String representing app version
	 */
	public void setVersion(String version) {
		mVersion = version;
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	public Gender getGender() {
		return mGender;
	}

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		this.mAge = age;
	}

	public String getName() {
		return this.mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

}
