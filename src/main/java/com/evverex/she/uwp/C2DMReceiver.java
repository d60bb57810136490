/*
 * Registers the app with the cloud-to-device messaging service, stores the returned registration
 * id, uploads it to a push server, and turns incoming push messages into status-bar notifications.
 * onReceive dispatches on the intent action. REGISTRATION goes to handleRegistration, which saves
 * the id, marks it as pending upload and calls sendRegistrationId on a worker thread. RECEIVE
 * hands the "message" extra to notification. Both paths construct ConfigurationPreferences first
 * so that getMe() has a shared instance. The "tokenToUpload2" flag stays true until the server
 * accepts the id, so it records that an upload is still outstanding.
 */
package com.evverex.she.uwp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver  
{
	/**
	 * The answer does not come back from this call: it arrives later as a REGISTRATION broadcast
	 * to onReceive, and the PendingIntent extra identifies this app to the service.
	 */
	public static void register(Context ctx)
	{
	    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");              
	    registrationIntent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), 0));
	    registrationIntent.putExtra("sender", "sender@push.example"); 
	    ctx.startService(registrationIntent);
	}
	
	/**
	 * Mirrors register but sends no sender, and any reply also comes back through onReceive.
	 */
	public static void unRegister(Context ctx)
	{
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");           
		unregIntent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), 0));          
		ctx.startService(unregIntent);	
	}
        
    @Override  
    public void onReceive(final Context context, Intent intent)  
    {               
    	if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) 
    	{  
    		handleRegistration(context, intent);  
    	}
    
    	// The two checks are independent, but an intent carries one action, so at most one branch
    	// runs.
    	if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) 
    	{               
    			String msg = intent.getExtras().getString("message");  
    			notification(context, msg);
    	}       
    }  
    
    /**
     * The message must be JSON with string fields guid and pushid, an "aps" object holding alert
     * and sound, and a "data" object, where url is optional. Any missing required key throws, and
     * the catch at the end logs it, so no notification is shown.
     */
    public static void notification(final Context context, String msg)
    {
    	try
    	{                
    		// Only ensures ConfigurationPreferences.getMe() holds an instance; the new object
    		// itself is discarded.
    		new ConfigurationPreferences(context);
    		JSONObject jsonReceived = new JSONObject(msg);
    		final String guid = jsonReceived.getString("guid");
    		final String pushid = jsonReceived.getString("pushid");
    		
    		/** Reports the received push back to the server */
    		new Thread(new Runnable()
    		{
    			public void run()
    			{
    				// Runs on its own thread so network I/O stays off the receiver's thread, and
    				// the response is ignored.
    				Downloader.get("http://dfjh.push.example/notifyCallback.php?" +
    						"deviceId=" + Library.uniqueIdentifierForInstall() + 
    						"&bundleId=" + context.getPackageName() +
    						"&platform=android" +
    						"&guid=" + guid + 
    						"&pushid=" + pushid + 
    						"&status=3", null);
    				
    			}
    		}).start();
    		
    		// Parsing of "aps" happens after the callback thread has started. A message with guid
    		// and pushid but no "aps" is still reported as received, yet shows nothing.
    		String alert = jsonReceived.getJSONObject("aps").getString("alert");
    		String sound = jsonReceived.getJSONObject("aps").getString("sound");
    		String url = jsonReceived.getJSONObject("data").optString("url");
    		
    		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    		mBuilder.setAutoCancel(true);

    		// Resources are looked up by name against the running package instead of through
    		// compiled R constants.
    		int appNameId = context.getResources().getIdentifier(context.getPackageName() + ":string/app_name", null, null);
    		mBuilder.setContentTitle(context.getString(appNameId));
    		mBuilder.setContentText(alert);

    		// Only the exact value "default" turns on sound, vibration and lights; any other value
    		// gives a silent notification.
    		if (sound.equals("default") )
    		{
    			mBuilder.setDefaults(Notification.DEFAULT_ALL);
    		}

    		int icon = context.getResources().getIdentifier(context.getPackageName() + ":drawable/icon", null, null);
    		mBuilder.setSmallIcon(icon);
    		
    		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		Intent notificationIntent = new Intent(context, StartingSplash.class);
    		// optString returns an empty string when url is absent, so the splash screen opens. A
    		// non-empty url opens a view of that address instead.
    		if(url.length()>0)
    			notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    		mBuilder.setContentIntent(contentIntent);

    		// A random id from 0 to 999 keeps separate pushes as separate notifications, unless
    		// two of them draw the same number and the later one replaces the earlier.
    		int NOTIFICATION_ID = new Random().nextInt(1000);
    		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * An intent that carries an error or an "unregistered" extra, or lacks a registration id, is
     * ignored and changes no stored state.
     */
    private void handleRegistration(final Context context, Intent intent)  
    {
    	String registrationId = intent.getStringExtra("registration_id");       	
    	String error = intent.getStringExtra("error");               
    	String removed = intent.getStringExtra("unregistered");
        
    	if ((error == null) && (removed == null) && (registrationId != null))
    	{                
    		new ConfigurationPreferences(context);
    		ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", registrationId);
    		// The flag is set before the upload starts, so a pending upload stays recorded even if
    		// the upload never finishes; sendRegistrationId clears it on success.
    		ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);   
    		
    		new Thread(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{
    				sendRegistrationId(context, true);
    			}
    		}).start();
    	}
    }  
    
    /**
     * Blocks on network I/O, so callers run it off the main thread. googleUpdate is sent as "1" or
     * "0", and handleRegistration always passes true. If no id was ever stored, string
     * concatenation puts the text "null" into the query.
     */
    public static void sendRegistrationId(final Context context, boolean googleUpdate)
    {
    	new ConfigurationPreferences(context);
    	
		String deviceId = Library.uniqueIdentifierForInstall();
		String registrationId = ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");   

		byte urlGET[] = Downloader.get("http://gblpsh.push.example/genericTokenFromDevice.php?" +
				"deviceId="+deviceId +
				"&registrationId=" + registrationId +
				"&bundleId="+context.getPackageName() +
				"&features=lang-"+ Locale.getDefault().getLanguage() +
				"&platform=android"+
				"&googleUpdate=" + (googleUpdate? "1":"0") ,null);         
		
		// Success means any non-null body that does not contain "Error". For example, a network
		// failure makes Downloader.get return null, and the flag stays true.
		if(urlGET!=null && new String(urlGET).contains("Error") == false)
		{                   
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", false);
		}
		else
		{
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);
		}
    }   
}
