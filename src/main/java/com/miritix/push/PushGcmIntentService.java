package com.miritix.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.articles.ArticleWebView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.zip.Adler32;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code PushBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class PushGcmIntentService extends IntentService {
  
  /**
   * Only messages whose "type" extra equals this value, ignoring case, produce a notification or
   * open an article.
   */
  public static final String TYPE_ARTICLE = "article";

  public static final int NOTIFICATION_ID = 1;
  public static final String TAG = "GCM";
  
  public static final String KEY_TYPE = "type";
  public static final String KEY_MESSAGE = "text";
  public static final String KEY_TITLE = "title";
  public static final String KEY_ARTICLE_ID = "articleId";
  private static final String KEY_SITE = "site";
  
  /**
   * Marker and payload keys for intents this service sends itself from a notification. The
   * class-name prefix keeps them apart from GCM extras.
   */
  private static final String KEY_IS_NOTIFICATION = PushGcmIntentService.class.getName() + ".isNotification";
  private static final String KEY_MESSAGE_BUNDLE = PushGcmIntentService.class.getName() + ".msgBundle";
  
  
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder builder;
  
  public PushGcmIntentService() {
      super("GcmIntentService");
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    
    App.log().debug(this, "PUSH MESSAGE RECIEVED: %s", intent.getExtras());
      
    Bundle extras = intent.getExtras();

    // Notification taps arrive through the PendingIntent, not the wakeful receiver, so this branch
    // releases no wake lock.
    if (isNotificationIntent(extras))
    {
        onNotificationClick(extras);
    }
    else {    
      // do gcm message building
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this); 
      // The getMessageType() intent parameter must be the intent you received
      // in your BroadcastReceiver.
      String messageType = gcm.getMessageType(intent);
  
      if (!extras.isEmpty()) { // has effect of unparcelling Bundle
        /*
         * Filter messages based on message type. Since it is likely that GCM
         * will be extended in the future with new message types, just ignore
         * any message types you're not interested in, or that you don't
         * recognize.
         */
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
          App.log().info(this, "Send error: " + extras.toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
          App.log().info(this, "push message deleted - ignored " + extras.toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
            // All other message types are dropped without logging.
            onMessage(extras);
        }
      }
  
      // Release the wake lock provided by the WakefulBroadcastReceiver.
      PushBroadcastReceiver.completeWakefulIntent(intent);
    }
  }
  
  
  protected void onNotificationClick(Bundle extras) {

      App.log().debug(this, "onNotificationClick: %s", extras);
      // Expects the bundle stored by onMessage. Other intents carrying the marker must include it
      // too.
      Bundle message = extras.getBundle(KEY_MESSAGE_BUNDLE);

      // Calling equalsIgnoreCase on the constant tolerates a missing type.
      if (TYPE_ARTICLE.equalsIgnoreCase(message.getString(KEY_TYPE))) {

          App.log().debug(this, "onNotificationClick: %s %s %s", 
                  TYPE_ARTICLE, message.getString(KEY_TITLE), message.getString(KEY_ARTICLE_ID));

          new FragmentViewActivity.Builder()
          .setFragmentClass(ArticleWebView.class)
          .setTitle(message.getString(KEY_TITLE))
          .setArgs(
                  new ArticleWebView.Builder().articleId(message.getString(KEY_ARTICLE_ID)).setStandAlone(true).bundle())
          .start(this, Intent.FLAG_ACTIVITY_NEW_TASK);
      }
  }
  
  protected boolean isNotificationIntent(Bundle extras) {
      return extras != null && extras.getBoolean(KEY_IS_NOTIFICATION, false);
  }
  
  protected void onMessage(Bundle message) {
          
      App.log().debug(this, "onMessage: %s", message);

      // if we're currently running, skip the notification structure and care about
      // what type of notification
      if (!isAppOpen() && TYPE_ARTICLE.equalsIgnoreCase(message.getString(KEY_TYPE))) {
          mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
  
          // notification intent is delivered back to this service
          Intent intent = new Intent(this, this.getClass()); 
          intent.putExtra(KEY_MESSAGE_BUNDLE, message);
          intent.putExtra(KEY_IS_NOTIFICATION, true);
  
          // PendingIntent matching ignores extras. A distinct action per article keeps one
          // notification from reusing another article's payload, since the request code is always
          // 0.
          intent.setAction("notification" + message.getString(KEY_ARTICLE_ID)); // ensures the Intent will be treated as different
          PendingIntent contentIntent = PendingIntent.getService(this, 0,
                  intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                  
          // default expanded text
          String contentTitle = message.getString(KEY_TITLE);
          String contentText = message.getString(KEY_MESSAGE);
              
          NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle(contentTitle)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(contentTitle).bigText(contentText))
              .setContentText(contentText)
              .setAutoCancel(true)
              .setContentIntent(contentIntent);
         
          // The tag plus checksum id means the same title and text replace an existing
          // notification, while different ones stack.
          mNotificationManager.notify(TYPE_ARTICLE, makeNotificationId(contentTitle, contentText), notificationBuilder.build());
      }
  }
  
  /**
   * Adler32 over the title followed by the message. A null title or message adds the text "null".
   * Bytes use the platform charset. The cast keeps the low 32 bits, so sums at or above 2^31
   * become negative ids.
   */
  public static int makeNotificationId(String title, String message) {
      Adler32 crc = new Adler32();
      crc.update(new StringBuilder(String.valueOf(title)).append(message).toString().getBytes());
      
      return (int)crc.getValue();
  }

  /**
   * True only when a current activity exists and reports itself running.
   */
  public boolean isAppOpen() {
      App.log().debug(PushGcmIntentService.class, "isAppOpen:%s  currAct !null:%s", 
              App.currentActivity() != null && App.currentActivity().isRunning(), App.currentActivity() != null);
      
      return App.currentActivity() != null && App.currentActivity().isRunning();
  }
}
