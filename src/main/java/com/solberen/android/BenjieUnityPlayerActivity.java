/*
 * Hosts the Unity player and connects it to a platform SDK object obtained from
 * UnityPlatformDelegate.getSDK(). Most lifecycle and system callbacks run the base Unity handling
 * first and then forward the same arguments to the SDK. onKeyDown instead notifies the SDK before
 * the base call, and the permission result goes only to the SDK. The public U3d methods are the
 * entry points Unity calls: most void ones post their SDK call through runInMainThread, while the
 * value-returning queries and the two Zhiyou show methods call the SDK directly on the calling
 * thread. onCreate initialises the delegate with this activity before the first getSDK() call.
 */
package com.solberen.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.solberen.android.sdk.UnityPlatformDelegate;
import com.unity3d.player.UnityPlayerActivity;

public class BenjieUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * 日志 tag
     */
    static final String TAG = "BenjieUnityPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set up the Unity player and before the first getSDK() call
        // in this class, so the SDK is reached only once the delegate has this activity.
        UnityPlatformDelegate.init(this);
        UnityPlatformDelegate.getSDK().onCreate(this, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityPlatformDelegate.getSDK().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The SDK sees the key before Unity does, and its own result is ignored: the return value
    	// always comes from super.onKeyDown, so the SDK cannot consume the event.
    	UnityPlatformDelegate.getSDK().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnityPlatformDelegate.getSDK().onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK's teardown is called only after the base onDestroy has returned.
        UnityPlatformDelegate.getSDK().onDestroy(this);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK hears of the back press only after the base handler has already processed it.
        UnityPlatformDelegate.getSDK().onBackPressed();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        UnityPlatformDelegate.getSDK().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityPlatformDelegate.getSDK().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        // There is no super call here, so within this method the permission result is handed only
        // to the SDK.
        UnityPlatformDelegate.getSDK().onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnityPlatformDelegate.getSDK().onRestart(this);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UnityPlatformDelegate.getSDK().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlatformDelegate.getSDK().onResume(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK writes into the same outState after the base class, so its entries are saved
        // alongside the base state and the bundle is later passed to onRestoreInstanceState above.
        UnityPlatformDelegate.getSDK().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityPlatformDelegate.getSDK().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnityPlatformDelegate.getSDK().onStop(this);
    }
    
    
    //===============================================================================
	// Unity to Android
	//===============================================================================
    /**
	 * Unity调用接口,设置语言
	 */
	public void U3dSetLanguage(final String language) {
		// The SDK call is posted through runInMainThread, so this method may return before
		// setLanguage runs; the final parameter is what lets the Runnable capture the value.
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().setLanguage(language);
			}
		});
	}
	
    /**
	 * Unity调用接口,初始化SDK
	 */
	public void U3dInitSDK(final int gameMode) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().initSDK(gameMode);
			}
		});
	}

    /**
	 * Unity调用接口，调用SDK特有方法
	 */
	public void U3dInvokeSDKMethod(final int methodId, final String jsonData) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// Both methodId and jsonData reach the SDK untouched; this class neither parses
				// the JSON nor checks the id.
				UnityPlatformDelegate.getSDK().invokeSDKMethod(methodId, jsonData);
			}
		});
	}
    /**
	 * Unity调用接口，判断SDK是否登录
	 */
	public boolean U3dIsLogined() {
		// Unlike the void entry points, this query calls the SDK synchronously on the caller's
		// thread, because its boolean has to be returned directly to Unity.
		return UnityPlatformDelegate.getSDK().isLogined();
	}
	
    /**
	 * Unity调用接口,调用SDK登录
	 */
	public void U3dLogin() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().login();				
			}
		});
	}
    /**
	 * Unity调用接口,登出当前账号
	 */
	public void U3dLogout() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().logout();
			}
		});
	}

    /**
	 * Unity调用接口,切换账户
	 */
	public void U3dSwitchAccount() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().switchAccount();
			}
		});
	}

    /**
	 * Unity调用接口，开启调试模式
	 */
	public void U3dSetDebugMode() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// The flag is fixed at true; no entry point in this class passes false, so debug
				// mode can only be switched on from here.
				UnityPlatformDelegate.getSDK().setDebug(true);
			}
		});
	}

    /**
	 * Unity调用接口，设置屏幕方向
	 */
	public void U3dScreenOrientation(final int orientationMode) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().setScreenOrientation(orientationMode);
			}
		});
	}

    /**
	 * Unity调用接口，退出游戏
	 */
	public void U3dExit() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().exit();
			}
		});
	}

    /**
	 * Unity调用接口，确认退出
	 */
	public void U3dConfirmExit(final int exit) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().confirmExit(exit);
			}
		});
	}
    /**
	 * Unity调用接口，判断是否可唤起WEB支付
	 */
	public boolean U3dIsOpenWebPay(final String params) {
		// Also answered synchronously on the calling thread, with params passed to the SDK as
		// given.
		return UnityPlatformDelegate.getSDK().isOpenWebPay(params);
	}

    /**
	 * Unity调用接口，调用第三方支付
	 */
	public void U3dUniPay(final String params) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().uniPay(params);
			}
		});
	}
    /**
	 * Unity调用接口，充值接口
	 */
	public void U3dPay(final String payInfo, final String params) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().pay(payInfo, params);
			}
		});
	}

    /**
	 * Unity调用接口，确认充值结果
	 */
	public void U3dPayConfirm(final String orderId, final String cpOrderId, final double cpAmount, final String cpExtra) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// All four values are passed on unchanged; cpAmount stays a double, so a value
				// such as 6.99 is not rounded here.
				UnityPlatformDelegate.getSDK().payConfirm(orderId, cpOrderId, cpAmount, cpExtra);
			}
		});
	}
    /**
	 * Unity调用接口，用户反馈
	 */
	public void U3dBugReport(final String roleName) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().bugReport(roleName);
			}
		});
	}

    /**
	 * Unity调用接口，打开应用市场中的游戏页面
	 */
	public void U3dRateApp() {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				U3dGoURL(SystemConstant.MARKET_URI + getPackageName());
			}
		});
	}

    /**
	 * Unity调用接口，加载应用商店计费点
	 */
	public void U3dLoadAppShop(final String params) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().loadAppShop(params);
			}
		});
	}

    /**
	 * Unity调用接口，打开应用商店
	 */
	public void U3dGoToStore(final String storeId) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().goToStore(storeId);
			}
		});
	}

    /**
	 * Unity调用接口，调用SDK分享
	 */
	public void U3dShare(final String desc, final String shareInfo) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().share(desc, shareInfo);				
			}
		});
	}

    /**
	 * Unity调用接口，数据统计
	 */
	public void U3dStat(final int type, final String data) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// Both the numeric type and the data string go to the SDK as received.
				UnityPlatformDelegate.getSDK().stat(type, data);
			}
		});
	}
    /**
	 * Unity调用接口，打开URL
	 */
	public void U3dGoURL(final String url) {
		UnityPlatformDelegate.runInMainThread(new Runnable() {
			@Override
			public void run() {
				UnityPlatformDelegate.getSDK().goURL(url);			
			}
		});
	}

//============其他功能接口============    
    /**
	 * 获取推送token
	 */
	public String U3dGetPushToken() {
		// Returned synchronously from the SDK on the calling thread, as are the other getters that
		// follow.
		return UnityPlatformDelegate.getSDK().getPushToken();
	}
    /**
	 * 获取MAC地址
	 */
	public String U3dGetMacAddress() {
		return UnityPlatformDelegate.getSDK().getMacAddress();
	}

    /**
     * Unity调用接口，获取第三方渠道名称
     */
    public String U3dGetThirdChannel() {
        return UnityPlatformDelegate.getSDK().getThirdChannel();
    }

    /**
     * Unity调用接口，是否支持Zhiyou的用户中心
     */
    public boolean U3dIsZhiyouShowUserCenter() {
        return UnityPlatformDelegate.getSDK().IsZhiyouShowUserCenter();
    }

    /**
     * Unity调用接口，显示Zhiyou的用户中心
     */
    public void U3dShowZhiyouUserCenter() {
        // Unlike the other void entry points, this call is not posted through runInMainThread, so
        // it runs on whichever thread Unity calls from.
        UnityPlatformDelegate.getSDK().ShowZhiyouUserCenter();
    }

    /**
     * Unity调用接口，是否支持Zhiyou的切换账号
     */
    public boolean U3dIsZhiyouShowSwitchAccount() {
        return UnityPlatformDelegate.getSDK().IsZhiyouShowSwitchAccount();
    }

    /**
     * Unity调用接口，显示Zhiyou的切换账号
     */
    public void U3dShowZhiyouSwitchAccount() {
        // Called directly as well, without runInMainThread, on the caller's thread.
        UnityPlatformDelegate.getSDK().ShowZhiyouSwitchAccount();
    }
}
