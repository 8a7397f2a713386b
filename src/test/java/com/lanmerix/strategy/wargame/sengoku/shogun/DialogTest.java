/*
 * Checks the progress dialog that ecProgress shows for engine calls and the waiting dialog that
 * Tradplus shows and hides. It also checks that the Tradplus activity has an action bar.
 */
package com.lanmerix.strategy.wargame.sengoku.shogun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.lanmerix.lib.ecProgress;
import com.lanmerix.strategy.wargame.sengoku.shogun.tradplus.Tradplus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Before
    public void openGame() {
        Robolectric.buildActivity(WSActivity.class).setup();
    }

    /** Makes the call on another thread, as the engine does, then lets the UI thread handle it. */
    private static void fromEngine(Runnable call) throws Exception {
        // The call runs and finishes on its own thread; idling the main looper afterwards runs
        // whatever it posted to the UI thread.
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressCallsFromTheEngineShowAdvanceAndHideTheDialog() throws Exception {
        fromEngine(() -> {
            // Show and set are posted together, so the dialog must be showing at 42 once the
            // looper has run.
            ecProgress.static_ShowProgress();
            ecProgress.static_SetProgress(42);
        });
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(42, dialog.getProgress());
        fromEngine(ecProgress::static_HideProgress);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsWaitingUntilHidden() {
        // Called on the test thread directly, without fromEngine, and the dialog must show
        // "Waiting" straight away.
        Tradplus.LoadingDialog();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Waiting", ((ShadowProgressDialog) shadowOf(dialog)).getMessage());
        Tradplus.HideLoadingDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tradplusOpensWithItsActionBar() {
        // getSupportActionBar must return a bar once the Tradplus activity is set up.
        assertNotNull(Robolectric.buildActivity(Tradplus.class).setup().get().getSupportActionBar());
    }
}
