/*
 * Exposes device, locale and build-channel details to the native bridge and handles APK install
 * and app restart requests. onCreate reads the "Publish" meta-data value from the manifest and the
 * system locale's country. The getters later return these as cached flags and strings. InstallAPK
 * posts a view intent to the UI thread. AppRestart schedules a relaunch through AlarmManager and
 * then kills the process.
 */
package com.NorsaLio.Plugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.androidnative.AndroidNativeBridge;

import java.io.File;
import java.util.Locale;

@SuppressLint("NewApi")
public class VBPluginBridge extends AndroidNativeBridge
{
	public static final String TAG = VBPluginBridge.class.getSimpleName();
	private	String	mAdvertId		= "-";
	private	boolean mIsQA			= true;
	private boolean mIsPublic		= true;
    /**
     * Holds "KR" until onCreate replaces it with the locale's country, which can be an empty
     * string when the locale has no region.
     */
    private String countryCode = "KR";

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate Start");
		
		String strPub = "";
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null)
			{
				// If the manifest has no meta-data block, metaData is null; the resulting
				// exception is caught below and strPub stays empty.
				strPub = ai.metaData.getString("Publish", "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "Error can't get ai");
		}

		// A value of "pub" sets public only and "qa" sets QA only; anything else, empty included,
		// clears both flags.
		if (strPub.compareTo("pub") == 0)
		{
			mIsPublic = true;
			mIsQA = false;
		}
		else if (strPub.compareTo("qa") == 0)
		{
			mIsPublic = false;
			mIsQA = true;
		}
		else
		{
			mIsPublic = false;
			mIsQA = false;
		}

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        countryCode = systemLocale.getCountry();

		Log.i(TAG, "onCreate Finish");
	}
	
	/**
	 * Kept as a field, so the posted Runnable reads the file from the latest InstallAPK call at
	 * the time it runs.
	 */
	File file = null;
	public void InstallAPK(final String dir, final String fileName)
	{
		Log.i(TAG, "Install APK : " + dir + " | " + fileName);
		file = new File(dir, fileName);
		runOnUiThread(new Runnable() {
		      public void run() {
		    	  Intent intent = new Intent(Intent.ACTION_VIEW);
		    	  
		    	  // Above API 23 the APK goes out as a FileProvider content URI with read
		    	  // permission granted, because file URIs can't be shared across apps there. Older
		    	  // versions use a plain file URI with a new-task flag.
		    	  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
		    	  {
		    		  Log.i(TAG, "Install APK - android 7.0 2");
		    		  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    		  Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.norsalio.game.kr.perfectgear.aos.fileProvider", file);
		    		  intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		    	  }
		    	  else
		    	  {
		    		  Log.i(TAG, "Install APK");
		    		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		  intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		    	  }
		    	  startActivity(intent);
	      		}
		});
	}
	
	public boolean IsPubService()
	{
		return mIsPublic;
	}
	
	public void AppRestart()
	{
		Log.i(TAG, "restarting app");
	    Context context = getBaseContext();
	    Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
	            PendingIntent.FLAG_IMMUTABLE);

	    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // Fires the app's launch intent 333 ms from now; System.exit must come after this step, or
	    // nothing would relaunch the app.
	    manager.set(AlarmManager.RTC, System.currentTimeMillis() + 333, pendingIntent);
	    System.exit(2);
	}
	
	public String GetProduct()
	{
		return Build.PRODUCT;
	}
	
	public String GetBoard()
	{
		return Build.BOARD;
	}

    public String GetCountryCode() {
        return countryCode;
    }
}
