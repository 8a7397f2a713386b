package com.lanmerix.strategy.wargame.sengoku.shogun;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lanmerix.lib.ecDevice;
import com.lanmerix.lib.ecNative;
import com.lanmerix.lib.ecProgress;

/**
 * The game's activity. It loads the native engine, hands it the GL surface through ecGLSurfaceView
 * and keeps the statics that the other classes read.
 */
public class WSActivity extends Activity {
    static {
        System.loadLibrary("game");
    }

    public static ecGLSurfaceView mGLView;
    public static int AppVersionCode;
    private static WSActivity mActivity;
    private static int mGameViewWidth;
    private static int mGameViewHeight;
    private static int mScreenCutout;
    private ecNative mNative;

    public static int GetGameViewWidth() {
        return mGameViewWidth;
    }

    public static int GetGameViewHeight() {
        return mGameViewHeight;
    }

    /** 1 when the screen has a cutout, 0 otherwise. */
    public static int GetScreenCutout() {
        return mScreenCutout;
    }

    public static Context GetContext() {
        return mActivity;
    }

    public static WSActivity GetGameActivity() {
        return mActivity;
    }

    public static Activity GetActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        AppVersionCode = BuildConfig.VERSION_CODE;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        mGameViewWidth = metrics.widthPixels;
        mGameViewHeight = metrics.heightPixels;
        mScreenCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && display.getCutout() != null ? 1 : 0;

        mNative = new ecNative();
        new ecProgress(this);
        // The renderer reads the game view size and the cutout when SetRenderer creates it.
        mGLView = new ecGLSurfaceView(this);
        mGLView.SetActivity(this);
        mGLView.SetRenderer();
        setContentView(mGLView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        ecRenderer.isAppRunning = true;
        mNative.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        ecRenderer.isAppRunning = false;
        mNative.onEnterBackground();
    }

    @Override
    protected void onDestroy() {
        ecNative.end();
        super.onDestroy();
    }

    /** Hands the engine the APK's path and the app's data folder; the renderer calls it before nativeInit. */
    public void SetPath() {
        nativeSetPath(getPackageResourcePath(), new ecDevice(this).getDataDir());
    }

    public native void nativeSetPath(String apkPath, String dataPath);
    public native void nativeInit(int width, int height, boolean isWeakDevice, boolean hasScreenCutout);
    public native void nativeResize(int width, int height);
    public native void nativeRender();
    public native void nativeTouch(int type, float x, float y, int pointID);
}
