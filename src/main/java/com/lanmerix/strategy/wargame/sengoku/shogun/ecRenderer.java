/*
 * Drives the native game from GLSurfaceView callbacks. The first surface creation sets paths and
 * initializes the native side once, and surface changes forward the real size. While isAppRunning
 * is set, each frame is paced to about 16 ms before nativeRender runs. Touches queued by the view
 * arrive through onTouch on the GL thread and go straight to nativeTouch.
 */
package com.lanmerix.strategy.wargame.sengoku.shogun;

import android.opengl.GLSurfaceView;

import com.lanmerix.lib.ecDevice;
import com.lanmerix.lib.ecLogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ecRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "ecRenderer";
    private boolean isAppCreate = false;
    static boolean isAppRunning;//主要运行标志
    private int mGameViewWidth;
    private int mGameViewHeight;
    private boolean mScreenCutout;
    long startTime = System.currentTimeMillis();
    long endTime;
    long delta;
    long limit = 16;
    private WSActivity mWSActivity;

    public void SetActivity(WSActivity activity) {
        mWSActivity = activity;
    }

    /**
     * Sizes and the cutout flag are read once here, so later changes in WSActivity do not reach
     * nativeInit.
     */
    ecRenderer() {
        mGameViewWidth = WSActivity.GetGameViewWidth();
        mGameViewHeight = WSActivity.GetGameViewHeight();
        mScreenCutout = WSActivity.GetScreenCutout() == 1;
        ecLogUtil.ecLogInfo(TAG, "ecRender: GameViewWidth:" + mGameViewWidth + ", GameViewHeight:" + mGameViewHeight);
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // onSurfaceCreated runs again after the EGL context is recreated; this flag limits native
        // init to the first call on this renderer.
        if (isAppCreate)
            return;
        long totalMemory = ecDevice.getTotalMemory();
        isAppCreate = true;

        mWSActivity.SetPath();

        // totalMemory is compared against 4000 in ecDevice's own units; for example, 3000 marks
        // the device as weak.
        boolean isWeakDevice = totalMemory <= 4000;
        mWSActivity.nativeInit(mGameViewWidth, mGameViewHeight, isWeakDevice, mScreenCutout);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWSActivity.nativeResize(width, height);
    }

    void ThreadSleep(long _millis) {
        try {
            Thread.sleep(_millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (isAppRunning) {
            endTime = System.currentTimeMillis();
            delta = endTime - startTime;
            // Pads each frame to at least limit ms: if the previous frame took 10 ms, this sleeps
            // 6. startTime is reset after the sleep, so the next delta measures only the following
            // frame's work.
            if (delta < limit)
                ThreadSleep(limit - delta);
            startTime = System.currentTimeMillis();
            mWSActivity.nativeRender();
        }
    }

    void onTouch(int typeID, float x, float y, int pointID) {
        mWSActivity.nativeTouch(typeID ,x, y, pointID);
    }
}
