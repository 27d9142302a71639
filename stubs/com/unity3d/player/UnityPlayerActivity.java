// Stand-in for the Unity engine's UnityPlayerActivity, not the real engine: a plain Activity with no
// Unity player inside. BenjieUnityPlayerActivity's overrides (onCreate, onActivityResult, onKeyDown,
// onNewIntent, lifecycle callbacks, ...) all override android.app.Activity members directly; the
// public overrides of Activity's protected methods only widen visibility, which Java allows.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
