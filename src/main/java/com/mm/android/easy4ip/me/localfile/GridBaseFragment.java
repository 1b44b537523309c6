/*
 * Base for the local-file grids: a subclass builds a GridAdapter and hands it over with
 * bindAdapter before onCreate, and this class inflates the grid, routes taps, long presses and
 * scrolling, and runs an edit mode for picking files. The select-all, back and manage buttons are
 * found in the hosting activity's window, not in this layout, and are switched between their
 * normal and edit looks here. After each selection change the action bar and select-all state are
 * re-read from the adapter through getBtnState and getSelectAllState. Subclasses supply openItem,
 * updateSelectAllState and the save, share and delete handlers.
 */
package com.mm.android.easy4ip.me.localfile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.baseclass.ScrollLoadController;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.adapter.GridAdapter;
import com.mm.android.easy4ip.me.localfile.ui.ActionPopup;
import com.mm.android.easy4ip.me.localfile.ui.FileActionBar;
import com.mm.android.logic.local.selection.SelectionManager;
import com.mm.android.mobilecommon.widget.sticky.stickygridheaders.StickyGridHeadersGridView;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public abstract class GridBaseFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GridAdapter.GridAdapterListener, FileActionBar.ActionBarListener {
    protected GridAdapter adapter;
    protected View rootView;
    protected Button backButton;
    protected Button selectAllButton;
    protected Button manageButton;
    protected ActionPopup actionPopup;
    /**
     * Checked by onPause, so leaving the screen dismisses an open popup and clears its selection.
     */
    protected boolean popupShowing = false;

    protected SelectionManager selectionManager;
    protected FileActionBar actionBar;

    /**
     * Set by subclasses before onCreate so their adapter can be built from them.
     */
    protected ArrayList<String> paths;
    protected ArrayList<String> thumbPaths;

    // UI
    protected StickyGridHeadersGridView gridView;
    protected TextView emptyView;
    /**
     * A long press does nothing while this is unset.
     */
    protected GridBaseFragment.EditModeListener selectionListener;


    /**
     * Must run before super.onCreate, which throws without an adapter; registering this fragment
     * as the adapter's listener is what delivers onEmptyStateChanged.
     */
    protected void bindAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.adapter == null) {
            throw new RuntimeException("GridLocalFragment should bind Adapter before onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.localfile_grid_fragment, null);

        // The buttons come from the activity window, so its layout must already hold these ids;
        // LocalFileFragment's content view does.
        this.initButtons();
        this.actionPopup = new ActionPopup(this.getActivity());
        this.actionPopup.setDismissListener(new ActionPopup.DismissListener() {
            @Override
            public void onDismiss() {
                GridBaseFragment.this.dismissPopup();
            }
        });

        this.emptyView = (TextView)this.rootView.findViewById(R.id.iv_empty_image);
        this.gridView = (StickyGridHeadersGridView)this.rootView.findViewById(R.id.grid);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnItemLongClickListener(this);
        this.gridView.setOnScrollListener(this);
        this.gridView.setHeadersIgnorePadding(true);
        // An empty adapter starts with the grid hidden; onEmptyStateChanged shows it once items
        // arrive.
        if (this.adapter.getCount() == 0) {
            this.gridView.setVisibility(View.GONE);
        }
        this.actionBar = (FileActionBar)this.rootView.findViewById(R.id.action_bar);
        this.actionBar.setOnActionBarClickListener(this);
        // A rebuilt view picks up whatever selection the adapter already holds.
        this.actionBar.setBtnState(this.adapter.getBtnState());
        this.updateSelectAllState(this.adapter.getSelectAllState());

        return this.rootView;
    }

    protected void initButtons() {
        selectAllButton = (Button) this.getActivity().findViewById(R.id.settings_localfile_selectall);
        backButton = (Button)this.getActivity().findViewById(R.id.settings_localfile_back);
        manageButton = (Button)this.getActivity().findViewById(R.id.settings_localfile_manage);

        this.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The button's selected flag is the toggle: when set, the next press clears every
                // item; when unset, it selects every item.
                if(selectAllButton.isSelected()) {
                    setAllSelected(false);
                    selectAllButton.setSelected(false);
                } else {
                    setAllSelected(true);
                    selectAllButton.setSelected(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(GridBaseFragment.this.isEditMode()) {
                    GridBaseFragment.this.setEditMode(false);
                } else {
                    GridBaseFragment.this.setEditMode(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Clears the selection before closing, whether the popup was dismissed by the user or by
     * onPause.
     */
    protected void dismissPopup() {
        this.selectionManager.clear();
        this.actionPopup.dismiss();
        this.popupShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.popupShowing) {
            this.dismissPopup();
        }

    }

    @Override
    public void onDestroy() {
        if (this.actionBar != null) {
            this.actionBar.release();
        }

        // Stops the shared ImageLoader so pending thumbnail loads end with the screen.
        ImageLoader.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adapter.notifyDataSetChanged();
        this.savePortraitFlag(false);

    }

    public void setEditMode(boolean mode) {
        if (this.adapter == null) return;
        // Done before the empty check, so even a refused call leaves the button unselected.
        selectAllButton.setSelected(false);
        // Entering edit mode on an empty grid is refused; leaving is always allowed.
        if (this.adapter.getCount() == 0 && mode) {
            return;
        }

        if (this.actionBar != null) {
            this.actionBar.setVisibility(mode ? View.VISIBLE : View.GONE);
            this.actionBar.setBtnState(false);
            updateSelectAllState(false);
        }

        if (this.adapter != null) {
            this.adapter.setEditMode(mode);
        }
        // Entering hides back, shows select-all and puts the save icon on manage; leaving reverses
        // that and clears every selection through setAllSelected(false).
        if (mode) {
            backButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            manageButton.setBackgroundResource(R.drawable.common_nav_save);
        } else {
            setAllSelected(mode);
            backButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            manageButton.setBackgroundResource(R.drawable.mydevice_alledit_selector);
        }
    }

    public boolean isEditMode() {
        if(adapter == null) {
            Log.e("GridLocalFragment", "adapter is null");
            return false;
        }
        return this.adapter.isEditMode();
    }

    /**
     * Selects or clears every item, then reads the select-all state back from the adapter; nothing
     * happens until both the action bar and the adapter exist.
     */
    public void setAllSelected(boolean selected) {
        if (this.actionBar != null && this.adapter != null) {
            this.actionBar.setBtnState(selected);
            this.adapter.selectAll(selected);
            this.updateSelectAllState(this.adapter.getSelectAllState());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        if (isEmpty) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void openItem(int position);

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.selectionListener != null) {
            // Asks for the opposite of the current edit mode, then toggles the pressed item; with
            // LocalFilePicFragment's listener, which acts only on true, a long press outside edit
            // mode enters it and toggles that item, while one inside edit mode just toggles the
            // item.
            this.selectionListener.onEditModeChanged(!this.isEditMode());
            this.adapter.toggleSelect(position);
            this.actionBar.setBtnState(this.adapter.getBtnState());
            this.updateSelectAllState(this.adapter.getSelectAllState());
        }

        // Returning true consumes the press, so the same touch is not also handled as an item
        // click.
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.adapter.isEditMode()) {
            this.adapter.toggleSelect(position);
            this.actionBar.setBtnState(this.adapter.getBtnState());
            this.updateSelectAllState(this.adapter.getSelectAllState());
            // When this tap completes the selection, setAllSelected(true) brings the bar into line
            // and the button is marked selected; otherwise the button is unmarked.
            if(adapter.isAllSelected()) {
                setAllSelected(true);
                selectAllButton.setSelected(true);
            } else {
                selectAllButton.setSelected(false);
            }
        } else {
            // A fast double click is still tracked but does not open the item.
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
                return;
            }
            this.openItem(position);
        }
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        // 0 is SCROLL_STATE_IDLE and 2 is SCROLL_STATE_FLING: image loading pauses during a fling
        // and resumes once scrolling stops, while touch scrolling (1) leaves it unchanged.
        switch(state) {
            case 0:
                ScrollLoadController.resumeLoad();
                break;
            case 2:
                ScrollLoadController.pauseLoad();
                break;
            default:
                break;
        }

    }

    /**
     * The save, share and delete handlers do nothing here; subclasses override the ones they use.
     */
    @Override
    public void onSave() {
    }

    protected abstract void updateSelectAllState(boolean selectAll);

    @Override
    public void onShare() {
    }

    @Override
    public void onDelete() {
    }

    public void setSelectionListener(GridBaseFragment.EditModeListener listener) {
        this.selectionListener = listener;
    }

    private void savePortraitFlag(boolean isPortrait) {
        Bundle result = new Bundle();
        result.putBoolean("is_port", isPortrait);
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }
}
