// Stand-in for the Unity engine's player activity, i.e. the game, which can't be had here:
// a plain Activity, so that the splash screen has a game screen to open.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
