/*
 * Extends the Google Play game activity with a registry of activity-result callbacks, which plugin
 * code adds and removes by name. When a started activity returns, the base class handles the
 * result first. The registered handlers are then tried in the map's iteration order. A handler
 * that throws or returns false passes the result on to the next one.
 */
package com.lantatra.aiming.griffon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlanex.UtilityPlugin.IActionHandler;
import com.norlanex.UtilityPlugin.IUnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class CustomUnityPlayerActivity extends GooglePlayGameActivity implements IUnityPlayerActivity
{
	private final String tag = "Griffon";
	
	/**
	 * Keyed by handler name, so adding under an existing name replaces the earlier callback. A
	 * HashMap gives no fixed order among handlers.
	 */
	private Map<String, IActionHandler> OnActivityResultHandlers;
	
	public CustomUnityPlayerActivity()
	{
		OnActivityResultHandlers = new HashMap<String, IActionHandler>();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void AddOnActivityResultHandler(String onActivityResultHandlerName, IActionHandler callback)
	{
		OnActivityResultHandlers.put(onActivityResultHandlerName, callback);
	}
	
	@Override
	public void RemoveOnActivityResultHandler(String onActivityResultHandlerName)
	{
		OnActivityResultHandlers.remove(onActivityResultHandlerName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Stop at the first handler that reports it handled the result
		for(Map.Entry<String, IActionHandler> entry : OnActivityResultHandlers.entrySet())
		{
			String name = entry.getKey();
			IActionHandler handler = entry.getValue();
			if(handler == null)
				continue;
			
			try
			{
				boolean ans = handler.Invoke(requestCode, resultCode, data);
				if(!ans)
					continue;
			}catch(Exception e)
			{
				Log.e(tag, "CustomUnityPlayerActivity: Error in calling onActivityResult of " + name);
				continue;
			}
			break;
		}
	}
}
