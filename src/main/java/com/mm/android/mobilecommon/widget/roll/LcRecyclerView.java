/*
 * A RecyclerView that watches its own scroll state and, on each change, tells every attached child
 * ViewHolder that implements RollItem to pause while scrolling or resume when idle. When children
 * exist, that work runs later through one reused StateRunnable. Any pending run is removed first,
 * so only the latest state is acted on. If paused is false, holders then also get onStateChanged
 * with event 10. The idle flag also switches the top fading edge, and typed copies of the adapter
 * and layout manager support click wiring and grid position logging.
 */
package com.mm.android.mobilecommon.widget.roll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.mobilecommon.utils.LogUtils;

import java.lang.ref.SoftReference;

/**<br>Description :
 * 1. 滚动开始时暂停子项，滚动停止后恢复子项
 * 2. 使用针对列表滚动处理的Adapter
 * 3. 增加不同滚动状态的lintener
 */
public class LcRecyclerView<LayoutManager extends RecyclerView.LayoutManager, PERSONALIZED>
        extends RecyclerView {
    static final String TAG = "LC_ui_mobilecommon_" + LcRecyclerView.class.getSimpleName();

    private boolean isIdle = true;
    /**
     * Read by StateRunnable. While it is false, each pause or resume pass is followed by
     * onStateChanged on every RollItem.
     */
    private volatile boolean isPaused = false;
    /**
     * One runnable per view, reused for every post so removeCallbacks can cancel the pending one.
     */
    private StateRunnable stateRunnable = new StateRunnable(this);
    private SparseIntArray indexMap = new SparseIntArray();
    ScrollStateListener scrollStateListener;
    /**
     * Set only when a RollAdapter is installed, and null until then.
     */
    RollAdapter adapter;
    LayoutManager layoutManager;

    public LcRecyclerView(Context context) {
        this(context, null);
    }

    public LcRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LcRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScrollStateChange(newState);
            }
        });
        setItemAnimator(null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter is still installed, but this field keeps its previous value.
        if(adapter instanceof RollAdapter) {
            this.adapter = (RollAdapter)adapter;
        }
    }

    public void setItemClickLintener(RollItem.ItemClickListener mRollItemclickLintener) {
        // Needs a RollAdapter to have been set first, because the field is dereferenced directly.
        adapter.setItemClickListener(mRollItemclickLintener);
    }

    public void onScrollStateChange(int scrollState) {
        LogUtils.debug(TAG, "scrollStateChange == " + scrollState);
        boolean newIdle = false;
        // Only state 0 (SCROLL_STATE_IDLE) counts as idle. Dragging (1) and settling (2) both
        // count as scrolling.
        if (scrollState == 0) {
            newIdle = true;
            isIdle = true;
        } else {
            newIdle = false;
            isIdle = false;
        }
        this.isIdle = newIdle;
        // With no children the direct call loops over nothing, so nothing needs to be posted.
        if (getChildCount() == 0) {
            LogUtils.debug(TAG, "getChildCount == 0");
            resumeOrPauseViewHolders(isIdle);
        } else {
            LogUtils.debug(TAG, "getChildCount != 0");
            stateRunnable.setIdle(isIdle);
            // Because setIdle overwrites the shared runnable's flag, quick changes such as
            // dragging then settling leave a single pending run that carries the latest state.
            removeCallbacks(stateRunnable);
            // A delay of 0 still defers the work to a later message-loop turn, after the scroll
            // callback returns.
            postDelayed(stateRunnable, 0);
        }
    }

    public void setmScrollstateLintener(ScrollStateListener mScrollstateLintener) {
        this.scrollStateListener = mScrollstateLintener;
    }

    /**
     * Whether to pause or resume depends only on is_idle_state. Grid positions are looked up only
     * for a GridLayoutManager and are only logged, otherwise they stay 0.
     */
    protected void resumeOrPauseViewHolders(boolean is_idle_state){
        int count = getChildCount();
        LogUtils.debug(TAG,"resumeOrPauseViewHolders , is_idle_state == "+is_idle_state+" ,count == "+count);
        int firstComletelyVisiblePosition = 0;
        int firstVisiblePosition = 0;
        int endComletelyVisiblePosition = 0;
        int endVisiblePosition = 0;
        int adapter_position = 0;
        for(int i=0;i<count;i++){
            View it = getChildAt(i);
            ViewHolder holderItem = getChildViewHolder(it);
            if(holderItem == null){
                continue;
            }
            if(holderItem instanceof RollItem){
                if(layoutManager instanceof GridLayoutManager){
                    firstComletelyVisiblePosition =  ((GridLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                    firstVisiblePosition =  ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    endComletelyVisiblePosition =  ((GridLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition();
                    endVisiblePosition =  ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
                    adapter_position = holderItem.getAdapterPosition();
                }
                LogUtils.debug(TAG,"resumeOrPauseViewHolders , Holder's Adapter_position == "+adapter_position+" ,firstComletelyVisiblePosition == "+firstComletelyVisiblePosition+" , firstVisiblePosition == "+firstVisiblePosition);
                if(is_idle_state){
                    LogUtils.debug(TAG,"resumeOrPauseViewHolders ,resumeAfterScroll");
                    ((RollItem) holderItem).resumeAfterScroll();
                }else{
                    LogUtils.debug(TAG,"resumeOrPauseViewHolders ,pauseStartScroll");
                    ((RollItem) holderItem).pauseStartScroll();
                }
            }
        }
    }

    /**
     * 滚动过程中显示顶部边沿，静止时不显示
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return isIdle ? 0 : 1.0f;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Because of type erasure this cast cannot fail at runtime. Later uses check the type with
        // instanceof.
        this.layoutManager = (LayoutManager) layout;
    }

    /**
     * 获取当前正处于焦点位置的index
     */
    public int getFocusedPosition(){
        // Returns -1 when no child has focus. getAdapterPosition can also give -1 (NO_POSITION)
        // for a holder that is not yet laid out.
        int result = -1;
        View focus = getFocusedChild();
        if(focus == null){
            return result;
        }
        ViewHolder holderItem = getChildViewHolder(focus);
        if(holderItem != null){
            result = holderItem.getAdapterPosition();
        }
        return result;
    }

    private void notifyHolders_fromIndex(boolean is_idle_state,int event){
        // Walks children from last to first and passes each RollItem its own getItemIndex.
        for(int i=getChildCount()-1;i>=0;i--){
            View it = getChildAt(i);
            ViewHolder holderItem = getChildViewHolder(it);
            if(holderItem == null){
                continue;
            }
            if(holderItem instanceof RollItem){
                RollItem holder = ((RollItem) holderItem);
                notifyHolder(holder,is_idle_state,holder.getItemIndex(),event);
            }
        }
    }

    private void notifyHolder(RollItem holder,boolean is_idle_state,int index,int event){
        if(holder != null){
            holder.onStateChanged(is_idle_state,index,event);
        }
    }

    private static class StateRunnable implements Runnable{
        /**
         * The view is held softly, so run checks get() and only logs if the view is gone.
         */
        SoftReference<LcRecyclerView> viewRef;
        boolean idle;
        public void setIdle(boolean idle) {
            this.idle = idle;
        }
        public StateRunnable(LcRecyclerView recyclerView){
            viewRef = new SoftReference<>(recyclerView);
        }
        @Override
        public void run() {
            LogUtils.debug(TAG,"StateRunnable start!!!");
            if(viewRef != null && viewRef.get() != null){
                viewRef.get().resumeOrPauseViewHolders(idle);
                if(!viewRef.get().isPaused){
                    // Passes isPaused, which is false on this branch, as the idle argument, along
                    // with event code 10.
                    viewRef.get().notifyHolders_fromIndex(viewRef.get().isPaused,10);
                }
            }else{
                LogUtils.debug(TAG,"StateRunnable check failed , stop running!!!");
            }
        }
    }

    public interface  ScrollStateListener<DATA>{
    }

    /**
     * Despite its name this is a smooth scroller. A return of -1 is SNAP_TO_START, which aligns
     * the target's top with the list's top.
     */
    public static class ScrollLayoutManager extends androidx.recyclerview.widget.LinearSmoothScroller {

        public ScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
