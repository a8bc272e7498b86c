/*
 * An empty subclass of UnityPlayerActivity that adds no behaviour of its own.
 */
package com.lantatra.aiming.griffon;

import com.unity3d.player.UnityPlayerActivity;

public class BridgeActivityBase extends UnityPlayerActivity
{

}
