package com.mbridge.msdk.video.module;

/**
 * Stand-in for the ad SDK's video view and its reward view, which can't be had here. They show
 * nothing: each keeps what it is told, so that a run can see where a click went.
 */
public class MBridgeVideoView {
    final RewardView rewardView = new RewardView();
    /** The last click event handled, or "template" for a template click. */
    String clickEvent;

    static void handleClickEvent(MBridgeVideoView view, String event) {
        view.clickEvent = event;
    }

    static void handleTemplateClick(MBridgeVideoView view) {
        view.clickEvent = "template";
    }

    static final class RewardView {
        int triggerClickSource;
        TemplateMode templateMode;

        void setTriggerClickSource(int source) {
            triggerClickSource = source;
        }

        TemplateMode getRewardTemplateMode() {
            return templateMode;
        }
    }

    static final class TemplateMode {
        final int templateType;

        TemplateMode(int templateType) {
            this.templateType = templateType;
        }

        int getTemplateType() {
            return templateType;
        }
    }
}
