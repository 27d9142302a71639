/*
 * Decides on launch whether to open the game screen: as task root it forwards its launch extras to
 * BenjieUnityPlayerActivity with no transition animation; otherwise it only logs the incoming
 * intent's action and finishes.
 */
package com.solberen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 代理类，非任务根时直接结束，避免重复创建游戏界面
 */
public class BenjieProxyActivity extends Activity {

	private static final String TAG = "BenjieProxyActivity";
	
	private void enterGame()
	{
		Intent intent = new Intent(this, BenjieUnityPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle bundle = getIntent().getExtras();
		// Extras are copied only when the launch carried some, so a plain launcher start passes an
		// intent with no extras.
		if (bundle!=null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean toFinish = false;
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			Log.d(TAG, "Avoid the BenjieProxyActivity re-created");
			if (intent != null) {
				String action = intent.getAction();
				Log.d(TAG, "Action " + action);				
			}
			finish();
			toFinish = true;
		}
		if (!toFinish) {
			enterGame();			
		}
	}

	
	
}
