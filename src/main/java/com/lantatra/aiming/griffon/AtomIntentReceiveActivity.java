/*
 * Receives a link and stores its URI under the preference key AtomScheme.
 */
package com.lantatra.aiming.griffon;

public class AtomIntentReceiveActivity extends IntentReceiveActivity
{
	public AtomIntentReceiveActivity()
	{
		super("AtomScheme");
	}
}
