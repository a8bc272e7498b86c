/*
 * Creates a GameHelper in onCreate with this activity as its listener and forwards onStart to it;
 * the other protected methods pass straight through to the helper, so onCreate must have run,
 * setting mHelper, before any of them is called.
 */
package com.lantatra.aiming.griffon;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

/**
 * Unity activity with a Play Games sign-in helper; subclasses hear how each sign-in ended.
 */
public abstract class BaseGameActivity extends BridgeActivityBase implements GameHelper.GameHelperListener
{
	protected GameHelper mHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
		mHelper.setup(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// super.onStart runs first, so the activity is started before the helper acts.
		mHelper.onStart();
	}
	
	protected GoogleApiClient getApiClient()
	{
		return mHelper.getApiClient();
	}
	
	protected boolean isSignedIn()
	{
		return mHelper.isSignedIn();
	}
	
	protected void beginUserInitiatedSignIn()
	{
		mHelper.beginUserInitiatedSignIn();
	}
	
	protected void signOut()
	{
		mHelper.signOut();
	}
	
	protected GameHelper.SignInFailureReason getSignInError()
	{
		return mHelper.getSignInError();
	}
	
	protected void enableDebugLog(boolean enabled)
	{
		mHelper.enableDebugLog(enabled);
	}
}
