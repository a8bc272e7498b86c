/*
 * Receives a link and stores its URI under the preference key URLScheme.
 */
package com.lantatra.aiming.griffon;

public class GriffonIntentReceiveActivity extends IntentReceiveActivity
{
	public GriffonIntentReceiveActivity()
	{
		super("URLScheme");
	}
}
