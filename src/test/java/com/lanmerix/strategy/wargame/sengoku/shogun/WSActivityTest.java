/*
 * Runs WSActivity under Robolectric and acts as the GL thread and the screen by calling the
 * renderer's surface and frame callbacks and dispatching touches to the GL view. Each test
 * compares an exact expected list with what EngineCalls.await returns for that count, so an extra,
 * missing or reordered engine call fails it.
 */
package com.lanmerix.strategy.wargame.sengoku.shogun;

import static com.lanmerix.strategy.wargame.sengoku.shogun.EngineCalls.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.lanmerix.lib.ecDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WSActivityTest {

    @Test
    public void startHandsTheSurfaceAndFramesToTheEngineWhileRunning() throws Exception {
        EngineCalls engine = new EngineCalls();
        ActivityController<WSActivity> controller = Robolectric.buildActivity(WSActivity.class).setup();
        WSActivity activity = controller.get();
        ecRenderer renderer = WSActivity.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        // The second onSurfaceCreated must add no engine call, since the list holds one
        // nativeSetPath and one nativeInit.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        controller.pause();
        // Three frames are drawn but only two nativeRender calls are expected, so the frame drawn
        // while paused must not reach the engine.
        renderer.onDrawFrame(null);
        controller.resume();
        renderer.onDrawFrame(null);

        // nativeInit takes the game view's width and height, whether ecDevice's total memory is at
        // most 4000, and false.
        assertEquals(Arrays.asList(
                "nativeSetPath " + activity.getPackageResourcePath() + " " + activity.getApplicationInfo().dataDir,
                "nativeInit " + WSActivity.GetGameViewWidth() + " " + WSActivity.GetGameViewHeight() + " "
                        + (ecDevice.getTotalMemory() <= 4000) + " false",
                "nativeResize 800 480",
                "nativeRender",
                "nativeRender"), engine.await(5));
        assertEquals(activity, WSActivity.GetGameActivity());
        assertEquals(BuildConfig.VERSION_CODE, WSActivity.AppVersionCode);
    }

    @Test
    public void touchesReachTheEngineWithTheirTypeAndFirstFingerFlag() throws Exception {
        Robolectric.buildActivity(WSActivity.class).setup();
        EngineCalls engine = new EngineCalls();
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // The bits from ACTION_POINTER_INDEX_SHIFT up carry pointer index 1, so only the new
        // finger at 30, 40 is sent.
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));

        // Each entry reads type (0 down, 1 up, 2 move), x, y, flag. The flag is 1 only for
        // ACTION_DOWN, and a move sends every pointer.
        assertEquals(Arrays.asList(
                "nativeTouch 0 10.0 20.0 1",
                "nativeTouch 0 30.0 40.0 0",
                "nativeTouch 2 11.0 21.0 0",
                "nativeTouch 2 31.0 41.0 0",
                "nativeTouch 1 31.0 41.0 0",
                "nativeTouch 1 11.0 21.0 0"), engine.await(6));
    }
}
