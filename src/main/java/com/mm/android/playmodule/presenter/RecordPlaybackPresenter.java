/*
 * Loads a recorded clip into the window the given LCVideoView has selected. All four entry points
 * share one sequence: return when the record, the attached view or the video view is null; stop
 * the window if it already has a camera and is playing or paused; build a parameter with
 * PlayParamUtils; and set it on the window. They differ only in the parameter: a record or a file
 * parameter, for the whole clip or from a given time or offset. The presenter holds nothing, so
 * release has nothing to free.
 */
package com.mm.android.playmodule.presenter;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.playmodule.contract.view.MediaPlayView;
import com.mm.android.playmodule.utils.PlayParamUtils;

public class RecordPlaybackPresenter extends BasePlaybackPresenter {

    public RecordPlaybackPresenter(MediaPlayView playbackActionListener, String deviceSnCode) {
        super(playbackActionListener, deviceSnCode);
    }

    @Override
    public void release() {

    }

    /**
     * absTime and relativeTime are passed straight to createRecordParam to choose where in the
     * record playback begins.
     */
    public void playRecordAt(LCVideoView videoView, long absTime, int relativeTime, RecordInfo recordInfo) {
        // 录像和文件播放, 基本流程一样, 只是参数不同
        if (recordInfo == null || view == null || videoView == null) {
            return;
        }
        int winID = videoView.getSelectedWinID();
        // hasCamera decides only whether a running stream must be stopped first; setCamera is
        // called in either branch.
        boolean create = videoView.hasCamera(winID);
        if (create) {
            PlayState state = videoView.getPlayState(winID);
            if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
                videoView.stop(winID);
            }
        }
        PlaybackCamera playParam = PlayParamUtils.createRecordParam(recordInfo, absTime, relativeTime);
        if (!create) {
            videoView.setCamera(winID, playParam);
        } else {
            videoView.setCamera(winID, playParam);
        }
    }

    public void playRecord(LCVideoView videoView, RecordInfo recordInfo) {
        // 录像和文件播放, 基本流程一样, 只是参数不同
        if (recordInfo == null || view == null || videoView == null) {
            return;
        }
        int winID = videoView.getSelectedWinID();
        boolean create = videoView.hasCamera(winID);
        if (create) {
            PlayState state = videoView.getPlayState(winID);
            if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
                videoView.stop(winID);
            }
        }
        PlaybackCamera playParam = PlayParamUtils.createRecordParam(recordInfo);
        if (!create) {
            videoView.setCamera(winID, playParam);
        } else {
            videoView.setCamera(winID, playParam);
        }
    }

    /**
     * Builds a DevRecordCamera from the record and the given absolute and relative offsets.
     */
    public void playFileAt(LCVideoView playView, long absOffset, int offset, RecordInfo recordInfo) {
        // 录像和文件播放, 基本流程一样, 只是参数不同
        if (recordInfo == null || view == null || playView == null) {
            return;
        }
        int winID = playView.getSelectedWinID();
        boolean create = playView.hasCamera(winID);
        if (create) {
            PlayState state = playView.getPlayState(winID);
            if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
                playView.stop(winID);
            }
        }
        DevRecordCamera playParam = PlayParamUtils.createFileParam(recordInfo, absOffset, offset);
        if (!create) {
            playView.setCamera(winID, playParam);
        } else {
            playView.setCamera(winID, playParam);
        }
    }

    /**
     * Whole-clip file playback, used by RecordPlaybackFragment.onActivityCreated.
     */
    public void playFile(LCVideoView playView, RecordInfo recordInfo) {
        // 录像和文件播放, 基本流程一样, 只是参数不同
        if (recordInfo == null || view == null || playView == null) {
            return;
        }
        int winID = playView.getSelectedWinID();
        boolean create = playView.hasCamera(winID);
        if (create) {
            PlayState state = playView.getPlayState(winID);
            if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
                playView.stop(winID);
            }
        }
        DevRecordCamera playParam = PlayParamUtils.createFileParam(recordInfo);
        if (!create) {
            playView.setCamera(winID, playParam);
        } else {
            playView.setCamera(winID, playParam);
        }
    }
}
