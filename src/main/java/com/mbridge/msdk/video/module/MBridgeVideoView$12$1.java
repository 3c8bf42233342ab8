/*
 * Handles a click on the video view by recording on the video container whether a text view or
 * another view was clicked, then calling one handler for reward template type 902 and otherwise
 * passing "video_play_click" to a different handler.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener {
    final MBridgeVideoView$12 outer;

    MBridgeVideoView$12$1(MBridgeVideoView$12 mBridgeVideoView$12) {
        this.outer = mBridgeVideoView$12;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text views report click source 1, any other view reports 2
        if (view instanceof TextView) {
            this.outer.videoView.mVideoContainer.setTriggerClickSource(1);
        } else {
            this.outer.videoView.mVideoContainer.setTriggerClickSource(2);
        }
        // A null template mode skips the type check and falls to the else branch, so the click is
        // then reported as "video_play_click".
        if (this.outer.videoView.mVideoContainer.getRewardTemplateMode() != null && this.outer.videoView.mVideoContainer.getRewardTemplateMode().getTemplateType() == 902) {
            MBridgeVideoView.access$16000(this.outer.videoView);
        } else {
            MBridgeVideoView.access$16100(this.outer.videoView, "video_play_click");
        }
    }
}
