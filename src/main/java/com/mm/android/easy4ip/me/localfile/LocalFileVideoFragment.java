/*
 * Shows the local recordings in a three-column VideoAdapter grid, using the lists given to
 * newInstance or else LocalFileManager's video lists. A tap plays the file in MediaPlayActivity
 * through ARouter. In edit mode, share sends the selected files as video/mp4 and save deletes
 * them. paths and thumbPaths are read by the same positions, so they must line up one to one.
 */
package com.mm.android.easy4ip.me.localfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.adapter.VideoAdapter;
import com.mm.android.logic.localfile.LocalFileManager;
import com.mm.android.mobilecommon.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays a grid of the local recordings; a tap plays one, edit mode shares or deletes them.
 */
public class LocalFileVideoFragment extends GridBaseFragment {

    public static LocalFileVideoFragment newInstance(Context context, ArrayList<String> thumbPaths, ArrayList<String> paths) {
        LocalFileVideoFragment fragment = new LocalFileVideoFragment();
        fragment.paths = paths;
        fragment.thumbPaths = thumbPaths;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are null when newInstance did not fill them, so both lists are then read from
        // LocalFileManager.
        if (paths == null) {
            paths = LocalFileManager.getInstance(getActivity()).getVideoPaths();
            thumbPaths = LocalFileManager.getInstance(getActivity()).getVideoThumbs();
        }
        bindAdapter(new VideoAdapter(getActivity(), paths, thumbPaths));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Index 2 is the bar's third button, which deletes through onDelete; this page deletes in
        // onSave instead, so that button is hidden.
        actionBar.setButtonVisibility(2, View.GONE);
        emptyView.setText(R.string.me_local_file_video_null_tip);
        gridView.setNumColumns(3);
        // A true report from the selection listener switches edit mode on; a false report leaves
        // the mode as it is.
        setSelectionListener(mode -> {
            if (mode) {
                setEditMode(true);
            }
        });
    }

    @Override
    protected void openItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_LOCAL_FILE_PLAY_BACK", true);
        bundle.putString("file_path", paths.get(position));
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).navigation();
    }

    /**
     * Maps the adapter's selected positions, in ascending order, to entries of the given list. It
     * is used for both paths and thumbPaths, so the two results line up: selection {0, 2} on [a,
     * b, c] gives [a, c].
     */
    private ArrayList<String> selectedPaths(ArrayList<String> list) {
        ArrayList<String> picked = new ArrayList<>();
        for (int position : adapter.getSelected()) {
            picked.add(list.get(position));
        }
        return picked;
    }

    @Override
    public void onSave() {
        ArrayList<String> deletes = selectedPaths(paths);
        if (!deletes.isEmpty()) {
            LocalFileManager.getInstance(getActivity()).deleteFiles(deletes, selectedPaths(thumbPaths));
            // selectAll does not notify by itself, so notifyDataSetChanged follows to redraw the
            // check marks and drop stale positions.
            adapter.selectAll(false);
            adapter.notifyDataSetChanged();
            setEditMode(false);
        }
    }

    @Override
    public void onShare() {
        ArrayList<android.net.Uri> shares = new ArrayList<>();
        for (String path : selectedPaths(paths)) {
            shares.add(FileUtils.getUriForFile(getActivity(), new File(path)));
        }
        if (shares.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shares);
        intent.setType("video/mp4");
        // The read grant lets the receiving app open the content URIs built by
        // FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "share"), 113);
    }

    @Override
    protected void updateSelectAllState(boolean selectAll) {
    }
}
