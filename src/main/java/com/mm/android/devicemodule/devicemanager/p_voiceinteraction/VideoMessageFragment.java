/*
 * Shows a static video-message screen. Its title back button calls the activity's onBackPressed,
 * so when SpeechInteractionFragment has added it to the back stack, Back pops only this screen.
 */
package com.mm.android.devicemodule.devicemanager.p_voiceinteraction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * 视频新消息
 */
public class VideoMessageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_video_message, container, false);

        CommonTitle title = rootView.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.message_message_videomsg);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                if(index == CommonTitle.ID_LEFT){
                    if(VideoMessageFragment.this.getActivity() != null){
                        // Going through onBackPressed instead of finish lets the fragment back
                        // stack remove this screen alone.
                        VideoMessageFragment.this.getActivity().onBackPressed();
                    }
                }
            }
        });
        return rootView;

    }


}
