// Stand-in for Unity's host activity (com.unity3d.player.UnityPlayerActivity): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
}
