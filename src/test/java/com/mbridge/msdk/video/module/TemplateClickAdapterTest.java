package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateClickAdapterTest {

    @Test
    public void clickSetsItsSourceAndTakesTheTemplatePathOnlyForType902() {
        MBridgeVideoView videoView = new MBridgeVideoView();
        TemplateClickAdapter adapter = new TemplateClickAdapter(new MBridgeVideoView$12(videoView));

        // With no template mode set, getRewardTemplateMode returns null, and the click must give
        // source 1 and the video_play_click event.
        adapter.onClick(new TextView(RuntimeEnvironment.getApplication()));
        assertEquals(1, videoView.rewardView.triggerClickSource);
        assertEquals("video_play_click", videoView.clickEvent);

        // Template type 902 sends the click down the template path with source 2.
        videoView.rewardView.templateMode = new MBridgeVideoView.TemplateMode(902);
        adapter.onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(2, videoView.rewardView.triggerClickSource);
        assertEquals("template", videoView.clickEvent);

        // Type 901 falls back to video_play_click.
        videoView.rewardView.templateMode = new MBridgeVideoView.TemplateMode(901);
        adapter.onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals("video_play_click", videoView.clickEvent);
    }
}
