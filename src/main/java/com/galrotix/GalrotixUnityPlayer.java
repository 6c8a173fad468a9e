package com.galrotix;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The game's own engine view, shown by GalrotixUnityPlayerActivity.
 */
public class GalrotixUnityPlayer extends UnityPlayer
{
	public GalrotixUnityPlayer(Context context)
	{
		super(context);
	}
}
