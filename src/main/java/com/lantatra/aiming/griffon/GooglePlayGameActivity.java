/*
 * Wraps the Google Play Games helper inherited from BaseGameActivity in methods a Unity script can
 * call, and reports sign-in outcomes back to Unity. At creation the helper's automatic sign-in
 * attempts are set to zero and its error dialogs are turned off. Sign-in is then started through
 * BeginUserInitiatedSignIn. The success and failure callbacks post a runnable to the UI thread,
 * which messages the GameMainObject game object with either the failure reason as text or the
 * player as JSON. Achievement and score calls go through the helper's API client. The two display
 * methods do nothing unless the player is signed in.
 */
package com.lantatra.aiming.griffon;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayGameActivity extends BaseGameActivity
{
	private final String NOTIFY_GAMEOBJECT_NAME = "GameMainObject";
	/**
	 * Starts false and is changed only by EnableDebugLog; onCreate passes its current value to
	 * enableDebugLog.
	 */
	private Boolean IS_DEBUG = false;
	private final int RC_UNUSED = 5001;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		enableDebugLog(IS_DEBUG);
		
		mHelper.setMaxAutoSignInAttempts(0);
        mHelper.setShowErrorDialogs(false);
	}
	
	public void EnableDebugLog(boolean enable)
	{
		IS_DEBUG = enable;
		enableDebugLog(IS_DEBUG);
	}

	public void BeginUserInitiatedSignIn()
	{  
		beginUserInitiatedSignIn();
	}
	
	public void SignOut()
	{
		signOut();
	}
	
	public boolean IsConnecting()
	{
		return mHelper.isConnecting();		
	}
	
	public boolean IsSignedIn()
	{
	    return isSignedIn();
	}
	
	@Override
	public void onSignInFailed()
	{
	    runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	            String errMsg = "";
	            try
	            {
	            	GameHelper.SignInFailureReason err = getSignInError();	                      
	            	errMsg = err.toString();
	            }
	            catch(Exception e)
	            {
	            	e.printStackTrace();
	            }
	            
	            // If reading the sign-in error throws, errMsg stays empty, so Unity still receives
	            // OnSignInFailed with an empty string.
	            UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnSignInFailed", errMsg);
	        }
	    });
	}
	
	@Override
	public void onSignInSucceeded()
    {
	    runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	            String json = "";
	            try
	            {
	            	json = GetCurrentPlayer();	        		                
	            }
	            catch(Exception e)
	            {
	            	e.printStackTrace();
	            }
	            // Sent even when building the player JSON failed, in which case the payload is the
	            // empty string.
	            UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnSignInSucceeded", json);
	        }
	    });
    }
	
	public void UnlockAchievement(String aID)
	{
	    Games.Achievements.unlock(getApiClient(), aID);
	}
	
	public void SubmitScore(String lID, long aScore)
	{
	    Games.Leaderboards.submitScore(getApiClient(), lID, aScore);
	}
	
	public void ShowLeaderboardsRequested()
	{
	    if (isSignedIn())
	    {
	    	Intent leader = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
	    	startActivityForResult(leader, RC_UNUSED);
	    } 
	}
	
	public void ShowAchievementsRequested()
	{
	    if (isSignedIn()) 
	    {
	    	Intent achie = Games.Achievements.getAchievementsIntent(getApiClient());
	    	startActivityForResult(achie, RC_UNUSED);
	    } 
	}
	
	public String GetCurrentPlayer()
	{
		Player curPlayer = Games.Players.getCurrentPlayer(getApiClient());
		
		// The result looks like {"playerId":...,"displayName":...}. If a put fails, the object
		// keeps only the keys added before it.
		JSONObject jsonPlayer = new JSONObject();			
		try
		{
			jsonPlayer.put("playerId", curPlayer.getPlayerId());
			jsonPlayer.put("displayName", curPlayer.getDisplayName());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsonPlayer.toString();
	}
}
