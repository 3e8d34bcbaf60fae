package com.miritix.push;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmUtil {

  final static String PREF_REG_ID = "gcm.regId";
  final static String PREF_APP_VERSION = "gcm.appVersion";
  public static GoogleCloudMessaging gcm;
  
  public interface GcmProvider {
    String getSenderId();
    void persist(String regId, String deviceId);
    void onRegistered(String regId, String deviceId);
    void onFailedToRegister(String error);
  }

  final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  
  /**
   * initializes gcm on the specified activity. provider provides the necessary callbacks
   * to handle completion of the request
   * @param context
   * @param provider
   */
  public static void init(Activity context, GcmProvider provider) {

    // Stops before GCM is touched. The provider hears the failure synchronously, on the calling
    // thread.
    if (!checkPlayServices(context)) {
        provider.onFailedToRegister("An up to date version of Google Play Services is required");
        App.log().debug(GcmUtil.class, "Google Play Services not available -> GCM Not Available");
        App.log().debug(GcmUtil.class, "This device is not supported.");
        return;
    }

    gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
    
    // Starts empty, so a failed preference read falls through to a fresh registration.
    String regid = "";
    try {
        regid = getRegistrationId(context);
    }
    catch (Exception e) {
        e.printStackTrace();
    }

    // An empty id covers two cases: never registered, or registered under a different app version.
    if (StringUtils.isEmpty(regid)) {
        registerInBackground(context, provider);
    }
    else {
        // we have a local registration id!
        provider.onRegistered(regid, getDeviceId(context));
    } 

  }
  
  /**
   * Check the device to make sure it has the Google Play Services APK.
   */
  public static boolean checkPlayServices(Activity context) {
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
      if (resultCode == ConnectionResult.SUCCESS) {
          return true;
      }
      return false;
      
  }
  
  /**
   * Registers the application with GCM servers asynchronously.
   * <p>
   * Stores the registration ID and the app versionCode in the application's
   * shared preferences.
   */
  public static void registerInBackground(final Activity context, final GcmProvider provider) {
      
      App.log().debug(GcmUtil.class, "registering...");   
      new AsyncTask<Void, Void, Boolean>() {
          
          @Override
          protected Boolean doInBackground(Void... params) {

              
              try {
                  
                  // registerInBackground is public and may run without init, so gcm may still be
                  // unset.
                  if (gcm == null) {
                      gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());    
                  }
                  
                  // returns once the regId is aquired
                  final String regid = gcm.register(provider.getSenderId());
                  App.log().debug(GcmUtil.class, "get reg id from gcm.register: %s", regid);
                  
                  // Runs on the worker thread before the prefs are written. If persist throws,
                  // nothing is stored and onFailedToRegister fires instead.
                  provider.persist(regid, getDeviceId(context));
                  App.prefs().set(GcmUtil.PREF_REG_ID, regid);
                  // Storing the version code beside the id lets getRegistrationId discard the id
                  // after an app update.
                  App.prefs().set(GcmUtil.PREF_APP_VERSION, App.versionCode());
  
                  // Provider callbacks are posted to the UI thread, both on success and on
                  // failure.
                  Ui.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          provider.onRegistered(regid, getDeviceId(context));
                      } 
                  });
                  
              } catch (final Exception ex) {
                  
                  App.log().error(GcmUtil.class, ex);

                  Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        provider.onFailedToRegister(ex.getMessage());
                    } 
                 });   
              }
              
              // The task result is always null.
              return null;
          }
          
      }.execute(null, null, null);
  }   
  
  /**
   * gets a device unique id from android
   * @param context
   * @return
   */
  public static String getDeviceId(Context context) {
      return Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID); 
  }
  
  /**
   * Gets the current registration ID for application on GCM service, if there is one.
   *
   * @return registration ID, or empty string if there is no existing
   *         registration ID.
   */
  static String getRegistrationId(Context context) {
      // If the app version changed since registering, the stored registration ID is discarded.
      String registrationId = App.prefs().get(PREF_REG_ID, "");
      if (StringUtils.isEmpty(registrationId)) {
          App.log().debug(GcmUtil.class, "no reg id");
          return registrationId;
      }
      
      // A missing version defaults to Integer.MIN_VALUE. It then mismatches any version code other
      // than MIN_VALUE, and the stored id is ignored.
      int registeredVersion = App.prefs().get(PREF_APP_VERSION, Integer.MIN_VALUE);
      if (registeredVersion != App.versionCode()) {
          App.log().debug(GcmUtil.class, "no reg id - app version changed");
          return "";
      }
      
      return registrationId;
  }
  
}
