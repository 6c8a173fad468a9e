// Stand-in for Unity's native host activity (com.unity3d.player.UnityPlayerNativeActivity).
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
