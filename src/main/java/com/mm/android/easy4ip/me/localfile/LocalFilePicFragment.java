/*
 * Photo grid built on GridBaseFragment: it receives photo and thumbnail path lists from
 * newInstance or, after the system recreates it, from its saved state, and binds a PicAdapter over
 * them before the base onCreate runs. Tapping a photo opens LocalFilePicReviewFragment inside
 * BaseSingleFragmentActivity with the photos of that photo's group. The action bar's save handler
 * deletes the selected files and the share handler sends them to a chooser. Edit mode is entered
 * by long press and left after deleting or after the share chooser returns.
 */
package com.mm.android.easy4ip.me.localfile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.adapter.PicAdapter;
import com.mm.android.logic.localfile.LocalFileManager;
import com.mm.android.mobilecommon.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Displays a grid of local photos that are stored on the phone
 */
public class LocalFilePicFragment extends GridBaseFragment {
    public static boolean selectionChanged;

    /**
     * newInstance overwrites this field each time. updateData and the listener hookup act on this
     * object, not on this field.
     */
    private static LocalFilePicFragment instance;
    /**
     * Orientation from the last column choice, passed to the review screen as is_port.
     */
    private boolean portrait = false;

    public static LocalFilePicFragment newInstance(Context context, ArrayList<String> paths, ArrayList<String> thumbPaths) {
        instance = new LocalFilePicFragment();
        instance.paths = paths;
        instance.thumbPaths = thumbPaths;
        return instance;
    }

    /**
     * Writes to this object.
     */
    public void updateData(ArrayList<String> paths, ArrayList<String> thumbPaths) {
        this.paths = paths;
        this.thumbPaths = thumbPaths;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields set by newInstance are lost when the system recreates the fragment, so the lists
        // are read back from the keys written in onSaveInstanceState.
        if (paths == null && savedInstanceState != null) {
            paths = savedInstanceState.getStringArrayList("input");
            thumbPaths = savedInstanceState.getStringArrayList("inputThumb");
        }
        // Without both lists and an activity no adapter is bound, and the base onCreate then
        // throws.
        if (paths != null && thumbPaths != null && getActivity() != null) {
            bindAdapter(new PicAdapter(getActivity(), paths, thumbPaths));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("input", paths);
        outState.putStringArrayList("inputThumb", thumbPaths);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initButtons();
        this.actionBar.setButtonVisibility(0, View.VISIBLE);
        this.actionBar.setButtonVisibility(2, View.GONE);
        Drawable top = this.getResources().getDrawable(R.drawable.mobile_common_common_pic_nopicture);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        this.emptyView.setCompoundDrawables((Drawable)null, top, (Drawable)null, (Drawable)null);
        this.emptyView.setText(R.string.me_local_file_pic_null_tip);
        // Portrait when the display is taller than it is wide: 3 columns, otherwise 6.
        if (this.getActivity().getWindowManager().getDefaultDisplay().getHeight() > this.getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
            this.gridView.setNumColumns(3);
            this.portrait = true;
        } else {
            this.portrait = false;
            this.gridView.setNumColumns(6);
        }

        this.setSelectionListener(new GridBaseFragment.EditModeListener() {
            @Override
            public void onEditModeChanged(boolean mode) {
                // Only requests to enter edit mode are acted on, so a long press in edit mode
                // toggles the item without leaving.
                if (mode) {
                    LocalFilePicFragment.this.setEditMode(mode);
                }

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // After a rotation, portrait uses 4 columns, not the 3 chosen at start; landscape uses
            // 6 in both places.
            this.gridView.setNumColumns(4);
            this.portrait = true;
        } else {
            this.portrait = false;
            this.gridView.setNumColumns(6);
        }

    }

    @Override
    protected void openItem(int position) {
        // The tapped position is resolved to a path through LocalFileManager, then looked up in
        // its group's list; for a group [a, b, c] with b tapped, index is 1 and the viewer opens
        // on that photo. A path not found in the group opens nothing.
        String path = LocalFileManager.getInstance(this.getActivity()).getPathAt(position);
        ArrayList<String> paths = LocalFileManager.getInstance(this.getActivity()).getPaths(this.adapter.getGroup(position));
        int index = this.indexOfPath(path, paths);
        if (index >= 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("paths", paths);
            args.putInt("index", index);
            args.putBoolean("is_port", this.portrait);
            args.putString("className", LocalFilePicReviewFragment.class.getName());
            Intent intent = new Intent();
            intent.putExtras(args);
            intent.setClass(this.getActivity(), BaseSingleFragmentActivity.class);
            // Request code 0 is not handled in onActivityResult, so the viewer's result has no
            // effect here.
            this.startActivityForResult(intent, 0);
        }
    }

    /**
     * Linear search using equals; returns the first match or -1.
     */
    private int indexOfPath(String path, ArrayList<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            if (path.equals(paths.get(i))) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onSave() {
        super.onSave();
        // Selected positions are mapped to file and thumbnail paths, which are deleted together.
        ArrayList<String> deletes = LocalFileManager.getInstance(this.getActivity()).getPaths(this.adapter.getSelected());
        ArrayList<String> deletedThumbs = LocalFileManager.getInstance(this.getActivity()).getThumbs(this.adapter.getSelected());
        // With nothing selected, nothing happens and edit mode stays on.
        if (deletes != null && deletes.size() != 0) {
            LocalFileManager.getInstance(this.getActivity()).deleteFiles(deletes, deletedThumbs);
            this.adapter.selectAll(false);
            this.adapter.notifyDataSetChanged();
            if (this.isEditMode()) {
                this.setEditMode(false);
            }

        }
    }

    @Override
    public void onShare() {
        super.onShare();
        ArrayList shares = new ArrayList();
        ArrayList<String> uris = LocalFileManager.getInstance(this.getActivity()).getPaths(this.adapter.getSelected());
        if (uris == null || uris.size() == 0) {
            return;
        }

        Iterator<String> iterator = uris.iterator();

        while (iterator.hasNext()) {
            String url = iterator.next();
            // Each path becomes a content URI through FileUtils so the receiving app can open it.
            shares.add(FileUtils.getUriForFile(this.getActivity(), new File(url)));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shares);
        intent.setType("image/jpeg");
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 113 marks the share chooser; both this fragment's onActivityResult and
        // LocalFileFragment's leave edit mode when it returns.
        this.startActivityForResult(Intent.createChooser(intent, "share"), 113);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 113 && this.isEditMode()) {
            this.setEditMode(false);
        }

    }

    @Override
    protected void updateSelectAllState(boolean selectAll) {
    }
}
