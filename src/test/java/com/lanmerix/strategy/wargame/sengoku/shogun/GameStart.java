package com.lanmerix.strategy.wargame.sengoku.shogun;

import static com.lanmerix.strategy.wargame.sengoku.shogun.EngineCalls.touch;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): Robolectric as the host opens the game, does what the GL thread and the
 * screen would do, then pauses, resumes and finishes it. The engine stand-in prints each call.
 * Not named *Test, so the plain test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        EngineCalls engine = new EngineCalls();
        ActivityController<WSActivity> controller = Robolectric.buildActivity(WSActivity.class).setup();
        ecRenderer renderer = WSActivity.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 500, 300));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 300, 550, 300));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300, 550, 300));
        WSActivity.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250, 300));
        engine.await(14);
        controller.pause();
        renderer.onDrawFrame(null);
        controller.resume();
        renderer.onDrawFrame(null);
        controller.pause().stop().destroy();
    }
}
