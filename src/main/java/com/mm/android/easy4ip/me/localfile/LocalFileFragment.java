/*
 * Hosts the local video and photo grids as child fragments that take turns in one container,
 * switched by two tabs. Path lists come from the LocalFileManager singleton: videos are refreshed
 * on the spot when none are cached, while photos load in a PhotoLoadTask, and during that load the
 * photo tab does not switch. The title-bar buttons found here are the same ones the child grids
 * look up by id, and they are reset whenever a child is swapped in. The static instance holds this
 * fragment from its first resume until it is destroyed.
 */
package com.mm.android.easy4ip.me.localfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.common.baseclass.BaseTabFragment;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.task.PhotoLoadTask;
import com.mm.android.logic.localfile.LocalFileManager;

import java.util.ArrayList;

/**
 * Displays Fragments for viewing local photos or videos
 *
 */
public class LocalFileFragment extends BaseTabFragment {

    public static LocalFileFragment instance = null;

    /**
     * The tab the user last chose, so a photo load that finishes later swaps in the photo grid
     * only if that tab is still selected.
     */
    private boolean photoTabSelected = false;
    /**
     * True while PhotoLoadTask runs; onRightTabSelected does nothing in that time.
     */
    private boolean loadingPhotos = false;

    private ArrayList<String> picPaths;
    private ArrayList<String> videoThumbs;
    private ArrayList<String> picThumbs;
    private ArrayList<String> videoPaths;

    private Fragment videoFragment;
    private Fragment picFragment;

    private Button selectAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createTabContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lists and buttons must exist before showFragment, which uses the buttons and hands the
        // lists to the children; the video tab is shown first.
        this.contentView = inflater.inflate(R.layout.me_localfile, container, false);
        this.loadFileLists();
        this.selectLeftTab(this.contentView);
        this.showFragment(this.videoFragment);
        return this.contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 113 is the request code LocalFilePicFragment uses for its share chooser; on return,
        // whichever grid sits in the container is taken out of edit mode.
        if (requestCode == 113) {
            Fragment prev = this.getChildFragmentManager().findFragmentById(R.id.settings_localfile_fragmentcontent);
            LocalFilePicFragment frg;

            if (prev != null && prev instanceof LocalFilePicFragment) {
                frg = (LocalFilePicFragment)prev;
                if (frg.isEditMode()) {
                    frg.setEditMode(false);
                }
            }

            if (prev != null && prev instanceof LocalFileVideoFragment) {
                LocalFileVideoFragment videoFragment = (LocalFileVideoFragment)prev;
                if(videoFragment.isEditMode()) {
                    videoFragment.setEditMode(false);
                }
            }
        }

    }

    private void loadFileLists() {
        this.videoPaths = LocalFileManager.getInstance(this.getActivity()).getVideoPaths();
        this.videoThumbs = LocalFileManager.getInstance(this.getActivity()).getVideoThumbs();
        // A missing or empty video list triggers a refresh on this thread and a re-read; a list
        // still empty after that is passed on as is.
        if (this.videoPaths == null || this.videoThumbs == null || this.videoPaths.size() == 0) {
            LocalFileManager.getInstance(this.getActivity()).refreshVideos();
            this.videoPaths = LocalFileManager.getInstance(this.getActivity()).getVideoPaths();
            this.videoThumbs = LocalFileManager.getInstance(this.getActivity()).getVideoThumbs();
        }

        this.picPaths = LocalFileManager.getInstance(this.getActivity()).getPicPaths();
        this.picThumbs = LocalFileManager.getInstance(this.getActivity()).getPicThumbs();
        // Photos load in the background if either list is missing or empty; the picFragment built
        // below from the current lists is replaced in the callback.
        if (this.picPaths == null || this.picThumbs == null || this.picPaths.size() == 0 || picThumbs.size() == 0) {
            this.loadingPhotos = true;
            new PhotoLoadTask(LocalFileManager.getInstance(this.getActivity()), "photo", new PhotoLoadTask.LoadCallback() {
                @Override
                public void onLoaded() {
                    LocalFileFragment.this.loadingPhotos = false;
                    // If this fragment is no longer visible, the flag is cleared but the earlier
                    // picFragment is kept.
                    if (!isVisible()) {
                        return;
                    }

                    LocalFileFragment.this.picPaths = LocalFileManager.getInstance(LocalFileFragment.this.getActivity()).getPicPaths();
                    LocalFileFragment.this.picThumbs = LocalFileManager.getInstance(LocalFileFragment.this.getActivity()).getPicThumbs();
                    LocalFileFragment.this.picFragment = LocalFilePicFragment.newInstance(LocalFileFragment.this.getActivity(), LocalFileFragment.this.picPaths, LocalFileFragment.this.picThumbs);
                    // Shown only if the user picked the photo tab during the load, since that tap
                    // was ignored.
                    if (LocalFileFragment.this.photoTabSelected) {
                        LocalFileFragment.this.showFragment(LocalFileFragment.this.picFragment);
                    }

                }
            }).execute(new Integer[0]);
        }

        this.videoFragment = LocalFileVideoFragment.newInstance(this.getActivity(), this.videoThumbs, this.videoPaths);

        this.picFragment = LocalFilePicFragment.newInstance(this.getActivity(), this.picPaths, this.picThumbs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resumed fragment is stored; onDestroy clears the field whichever fragment
        // is destroyed.
        if (instance == null) {
            instance = this;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }

        System.gc();
    }

    private void selectLeftTab(View rootView) {
        this.findButtons();
    }

    private void findButtons() {
        // These are the ids GridBaseFragment.initButtons looks up through the activity, so parent
        // and child drive the same buttons.
        this.selectAllButton = (Button) this.contentView.findViewById(R.id.settings_localfile_selectall);
        this.primaryButton = (Button)this.contentView.findViewById(R.id.settings_localfile_back);
        this.secondaryButton = (Button)this.contentView.findViewById(R.id.settings_localfile_manage);
        this.leftTab = (Button)this.contentView.findViewById(R.id.settings_localfile_tagvideo);
        this.rightTab = (Button)this.contentView.findViewById(R.id.settings_localfile_tagphoto);
    }

    private void showFragment(Fragment frg) {
        // A new child starts outside edit mode, so the shared buttons return to back visible,
        // select-all hidden and unselected, and the edit icon on manage.
        this.primaryButton.setVisibility(View.VISIBLE);
        this.selectAllButton.setVisibility(View.GONE);
        this.selectAllButton.setSelected(false);
        this.secondaryButton.setBackgroundResource(R.drawable.mydevice_alledit_selector);
        this.secondaryButton.setText((String)null);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_localfile_fragmentcontent, frg);
        transaction.commit();
    }

    @Override
    protected void onPrimaryClick(View v) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Back pops the activity-level back stack rather than the child one.
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onLeftTabSelected(View v) {
        this.photoTabSelected = false;
        this.showFragment(this.videoFragment);
    }

    @Override
    protected void onRightTabSelected(View v) {
        this.photoTabSelected = true;
        // While photos load the tap only records the tab; the load callback shows the grid.
        if (!this.loadingPhotos) {
            this.showFragment(this.picFragment);
        }

    }
}
