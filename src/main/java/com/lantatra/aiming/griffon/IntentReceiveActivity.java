/*
 * Stores the URI that opened the activity in the app's private preferences, under a key chosen by
 * the subclass, then hands over to CustomUnityPlayerActivity. A VIEW intent stores its data URI;
 * any other action stores an empty string, overwriting the previous value. A static handler,
 * posted 10 ms after onCreate, starts the Unity activity and finishes this one.
 */
package com.lantatra.aiming.griffon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class IntentReceiveActivity extends Activity
{
	private String sharedPreferencesKey;
	/**
	 * Held weakly so a pending message does not keep this activity alive; the handler skips its
	 * work once the reference is cleared.
	 */
	private static WeakReference<Activity> mThisActivity;
	
	// Moves on to the Unity activity shortly after the URI has been stored
	private static Handler mMoveActivityHandler = new Handler() 
	{
		@Override
	    public void handleMessage(Message msg)
		{	
			if(mThisActivity.get() != null)
			{
				Intent i = new Intent(mThisActivity.get().getApplication(), CustomUnityPlayerActivity.class);
				mThisActivity.get().startActivity(i);
				mThisActivity.get().finish();	
			}	
	    }
	};
	
	public IntentReceiveActivity(String key)
	{
		sharedPreferencesKey = key;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Context context = this.getApplicationContext();
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		String uri = "";
		String action = getIntent().getAction();
		if(action.equals("android.intent.action.VIEW"))
			uri = getIntent().getData().toString();
		
		editor.putString(sharedPreferencesKey, uri);
		// commit writes synchronously, so the value is saved before the hand-over message is
		// posted.
		editor.commit();
		
		IntentReceiveActivity.mThisActivity = new WeakReference<Activity>(this);
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	/**
	 * Left empty, so Back is ignored while the hand-over is pending.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
}
