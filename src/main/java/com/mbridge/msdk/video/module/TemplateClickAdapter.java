/*
 * Handles clicks on a video view. It records on the reward view whether a text view was clicked,
 * then passes the click to the general click handler, or to the template click handler when the
 * template type is 902.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class TemplateClickAdapter extends ViewClickListener {
    /**
     * Gives access to the video view and its reward view, which every click reads and updates.
     */
    final MBridgeVideoView$12 parent;

    TemplateClickAdapter(MBridgeVideoView$12 parent) {
        this.parent = parent;
    }

    @Override
    protected final void onViewClick(View v) {
        // Text views report click source 1, all other views 2
        if(v instanceof TextView) {
            // The source is set before either handler is called.
            this.parent.videoView.rewardView.setTriggerClickSource(1);
        }
        else {
            this.parent.videoView.rewardView.setTriggerClickSource(2);
        }

        // Template type 902 takes its own click path
        if(this.parent.videoView.rewardView.getRewardTemplateMode() == null || this.parent.videoView.rewardView.getRewardTemplateMode().getTemplateType() != 902) {
            // A null template mode also takes this path, tagged "video_play_click".
            MBridgeVideoView.handleClickEvent(this.parent.videoView, "video_play_click");
        }
        else {
            MBridgeVideoView.handleTemplateClick(this.parent.videoView);
        }
    }
}
