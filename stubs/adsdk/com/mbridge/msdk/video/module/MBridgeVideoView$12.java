package com.mbridge.msdk.video.module;

/**
 * Stand-in for the ad SDK's holder of the video view that TemplateClickAdapter reaches.
 */
final class MBridgeVideoView$12 {
    final MBridgeVideoView videoView;

    MBridgeVideoView$12(MBridgeVideoView videoView) {
        this.videoView = videoView;
    }
}
