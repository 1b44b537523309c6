/*
 * Lays out a collapsible header, a fixed search bar, a group indicator and a pager as a
 * nested-scrolling parent, moving the header's bottom edge instead of scrolling the whole view.
 * Vertical drags from a child that is already at its top arrive in onNestedPreScroll, which shifts
 * the header bottom between a collapsed and an expanded edge and consumes the distance moved.
 * layoutContent then re-places the header, indicator and pager around that edge and notifies
 * listeners. When the drag ends, onStopNestedScroll animates to an edge, either by moving the
 * header bottom or by animating scrollY through the clamped scrollTo. The heights come from
 * onSizeChanged and the child views from onFinishInflate, so both must have run before any scroll
 * callback.
 */
package com.mm.android.devicehomemodule.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.OverScroller
import android.widget.RelativeLayout
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import com.mm.android.devicehomemodule.R
import com.mm.android.mobilecommon.utils.LogUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class StickyNavLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), NestedScrollingParent2 {
    private lateinit var mTopView: ViewGroup//可以滚动的View
    private lateinit var mSearchView: ViewGroup//搜索栏，不能动的部分
    private lateinit var mIndicatorView: ViewGroup//不能动的指示器部分
    private lateinit var mViewPager: ViewGroup//下面放置recycleView的ViewPager
    private var topViewHeight: Int = 0//靠上可以滚动部分的高度
    private var stickyHeight: Int = 0//不能动部分（搜索栏）的高度
    /**
     * Bottom coordinate of the header in this layout's space; onLayout reapplies it so the custom
     * positions survive every normal layout pass.
     */
    private var currentOffset = 0//当前需要偏移的距离
    private var toggleAnimator: ValueAnimator? = null//松手后回弹动画
    private var interpolator: Interpolator? = null//回弹差值器
    private var nestedScrollEnabled = true//可以滚动的View是否可以滚动的标志位
    private var changedListener: ScrollChangedListener? = null//界面滚动监听
    private var isPinned = false//吸顶状态（true：已经上移，false：没有上移）
    /**
     * Receivers of pin and collapse changes; duplicates are not filtered, so a listener added
     * twice is called twice.
     */
    private var listeners = ArrayList<StickyStateListener>()
    private var isCollapsed = false//顶部View是否完全展开
    private var moveAnimator: ValueAnimator? = null//移动动画

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // Declines when the scroll comes from inside the indicator or the axes are exactly
        // horizontal, so sideways swipes stay with the children; because the axes are compared for
        // equality, a combined horizontal and vertical request is not rejected here.
        return if (mIndicatorView == child || nestedScrollAxes == ViewCompat.SCROLL_AXIS_HORIZONTAL) {
            false
        } else {
            LogUtils.d("StickyNavLayout", "onStartNestedScroll canScroll:$nestedScrollEnabled");
            nestedScrollEnabled
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int, type: Int) {
        LogUtils.d("StickyNavLayout", "onNestedScrollAccepted");
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        LogUtils.d("StickyNavLayout", "onStopNestedScroll " + type);
        // dy is how far the indicator sits below the search bar; zero or less means it has reached
        // or passed the bar and the layout is treated as pinned.
        val dy: Int = mIndicatorView.top - mSearchView.top
        if (dy <= 0) {
            // In the pinned case the snap uses scrollY: past half the collapse distance it
            // animates to the header height, otherwise back to 0; computeDuration receives scrollY
            // in its velocity slot.
            val smoothHeight: Int = topViewHeight - stickyHeight;
            smoothScrollToEdge(computeDuration(scrollY.toFloat()), scrollY > smoothHeight / 2)
        } else {
            // Not pinned: a gap under half the search bar height snaps the header bottom to the
            // collapsed edge, a larger gap to the fully expanded edge; with stickyHeight 100, a
            // gap of 40 goes to topViewHeight - 100.
            if (dy < stickyHeight / 2) {
                animateScrollRange(mTopView.bottom, topViewHeight - stickyHeight);
            } else {
                animateScrollRange(mTopView.bottom, topViewHeight);
            }
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        LogUtils.d("StickyNavLayout", "onNestedScrollAccepted");
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // The header moves only when the child cannot scroll further up; otherwise the child keeps
        // the whole scroll and nothing is consumed.
        val canScroll = target.canScrollVertically(-1);
        LogUtils.d("StickyNavLayout", "onNestedPreScroll dy:$dy canScroller:$canScroll");
        if (canScroll) {
            return;
        }
        // A new drag takes over from any running snap animation so the two do not fight over the
        // header position.
        moveAnimator?.cancel();
        toggleAnimator?.cancel();
        var decideInterceptOffsetScroll = false;
        var finalBottom: Int = mTopView.bottom - dy;
        // Clamp to the lower edge and consume only the part moved, so the rest goes to the child. For
        // example, with 600/100 the range is 500..600; a bottom of 520 with dy 30 gives 490, which
        // clamps to 500.
        if (finalBottom < topViewHeight - stickyHeight) {
            finalBottom = topViewHeight - stickyHeight
            LogUtils.d("StickyNavLayout", "onNestedPreScroll----1");
            decideInterceptOffsetScroll = true;
        } else if (finalBottom <= topViewHeight) {
            consumed[1] = dy;
            LogUtils.d("StickyNavLayout", "onNestedPreScroll----3");
        } else {
            finalBottom = topViewHeight;
            LogUtils.d("StickyNavLayout", "onNestedPreScroll----2");
            decideInterceptOffsetScroll = true;
        }
        // Positive when the header moves up; it equals dy in the middle case and is smaller in the
        // clamped cases, replacing any value set above.
        consumed[1] = mTopView.bottom - finalBottom;
        layoutContent(finalBottom)

        // Pin state and its listeners are refreshed only when the drag hits one of the two edges,
        // not on every step.
        if (decideInterceptOffsetScroll) {
            val pinned: Boolean = ((mIndicatorView.top - mSearchView.top <= 0) and (scrollY >= 0))
            this.isPinned = pinned;
            listeners.forEach {
                it.onPinStateChanged(pinned)
            }
            changedListener?.onScrollChanged(isPinned, isCollapsed)
            changedListener?.onPinnedChanged(isPinned)
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        LogUtils.d("StickyNavLayout", "onNestedFling " + target + "  " + velocityY + "  " + consumed);
        return false;
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        LogUtils.d("StickyNavLayout", "onNestedPreFling velocityY:$velocityY  " + target.canScrollVertically(-1) + "  " + target.canScrollVertically(1));
        // Claims the fling, which stops the child from flinging, only when the child is already at
        // its limit in the fling's direction (negative velocity is upward); the layout itself runs
        // no fling.
        return if (velocityY < 0) {
            !target.canScrollVertically(-1);
        } else {
            !target.canScrollVertically(1);
        }
    }

    override fun getNestedScrollAxes(): Int {
        LogUtils.i("StickyNavLayout", "getNestedScrollAxes");
        return ViewCompat.SCROLL_AXIS_VERTICAL
    }

    /**
     * Takes scrollY as its input. With a nonzero value the distance is |header height - scrollY|
     * and the time is three times distance over value in ms: header 600 and scrollY 200 give 400
     * and 3 * 2000 = 6000. With scrollY 0 the distance is 0, so the fallback gives 150.
     */
    private fun computeDuration(velocity: Float): Int {
        val distance: Int = if (velocity > 0) {
            abs(mTopView.height - scrollY);
        } else {
            abs(mTopView.height - (mTopView.height - scrollY));
        }
        var duration: Int;
        val velocityAbsolute: Float = abs(velocity);

        if (velocityAbsolute > 0) {
            duration = 3 * (1000 * (distance / velocityAbsolute)).roundToInt();
        } else {
            val distanceRatio: Float = distance / height.toFloat();
            duration = ((distanceRatio + 1) * 150).toInt();
        }
        return duration;

    }

    /**
     * One animator is reused: made with its update listener on the first call, otherwise cancelled
     * before its range is replaced, so only one header move runs at a time; each frame goes
     * through layoutContent, so listeners hear every step.
     */
    private fun animateScrollRange(start: Int, end: Int) {
        if (moveAnimator == null) {
            moveAnimator = ValueAnimator()
            moveAnimator!!.addUpdateListener {
                layoutContent(it.animatedValue as Int)
            }
        } else {
            moveAnimator!!.cancel()
        }
        moveAnimator!!.setIntValues(start, end)
        moveAnimator!!.start()
    }

    private fun layoutContent(offset: Int) {
        // True when the header spans exactly topViewHeight from its top to offset, that is, at the
        // expanded edge; listeners are told on every call, changed or not.
        this.isCollapsed = offset - mTopView.top == topViewHeight;
        listeners.forEach {
            it.onCollapseStateChanged(isCollapsed)
        }
        changedListener?.onScrollChanged(isPinned, isCollapsed)
        currentOffset = offset;
        //topView变化
        mTopView.layout(mTopView.left, mTopView.top, mTopView.right, offset);
        //指示器变化
        mIndicatorView.layout(mIndicatorView.left, offset - mIndicatorView.measuredHeight - mTopView.paddingBottom, mIndicatorView.right, offset);
        //recycleView部分
        mViewPager.layout(mViewPager.left, offset, mViewPager.right, offset + mViewPager.measuredHeight);

        LogUtils.d("StickyNavLayout", "bottom:$offset  top:${mTopView.top}  mTopViewHeight:$topViewHeight");
    }


    /**
     * Animates scrollY to the header height when edge is true and to 0 otherwise, reusing one
     * animator like animateScrollRange; its interpolator is fixed when the animator is first made,
     * and every value passes through the clamping scrollTo.
     */
    private fun smoothScrollToEdge(duration: Int, edge: Boolean) {
        val from: Int = scrollY;
        val to: Int = mTopView.height;
        if (toggleAnimator == null) {
            toggleAnimator = ValueAnimator()
            toggleAnimator!!.setInterpolator(interpolator);
            toggleAnimator!!.addUpdateListener {
                if (it.animatedValue is Int) {
                    scrollTo(0, it.animatedValue as Int);
                }
            }
        } else {
            toggleAnimator!!.cancel()
        }
        toggleAnimator!!.apply {
            if (edge) {
                setIntValues(from, to);
                start();
            } else {
                setIntValues(from, 0);
                start();
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTopView = findViewById(R.id.device_head_view)
        mSearchView = findViewById(R.id.search_layout)
        mIndicatorView = findViewById(R.id.channel_group_indicator)
        mViewPager = findViewById(R.id.group_channel_viewpager)
        // Deferred with post rather than run now, when onSizeChanged has not yet set the heights,
        // to start at the collapsed edge.
        mTopView.post {
            layoutContent(topViewHeight - stickyHeight)
        }
    }

    /**
     * Replaces the pager found in onFinishInflate; later layouts place the new view.
     */
    public fun setViewPagerView(viewPager: ViewGroup) {
        this.mViewPager = viewPager
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is enlarged by twice the search bar's height before measuring; that
        // height is read before super.onMeasure measures the children, so it comes from the
        // previous pass and is 0 on the first one.
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec);
        heightSize += mSearchView.getMeasuredHeight();
        heightSize += mSearchView.getMeasuredHeight();
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        LogUtils.d("StickyNavLayout", "mSearchView.measuredHeight:" + mSearchView.getMeasuredHeight())
        //重新构造一个heightMeasureSpec
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        LogUtils.d("StickyNavLayout", "onLayout $l $t $r $b ${mTopView.height} ${mTopView.bottom}")
        // RelativeLayout first places the children by its own rules; this then moves the header,
        // indicator and pager back to currentOffset.
        layoutContent(currentOffset)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both heights add the header's vertical padding; together they set the drag range, whose
        // lower edge is topViewHeight - stickyHeight.
        topViewHeight = mTopView.measuredHeight + mTopView.paddingBottom + mTopView.paddingTop;
        stickyHeight = mSearchView.measuredHeight + mTopView.paddingBottom + mTopView.paddingTop
        LogUtils.d("StickyNavLayout", "onSizeChanged mTopViewHeight $topViewHeight");
    }

    override fun scrollTo(x: Int, y: Int) {
        var scrollY: Int;
        // When scrollY sits at 0 or at the collapse distance, any running scroller motion is
        // stopped first.
        if (this.scrollY == 0 || this.scrollY == topViewHeight - stickyHeight) {
            scroller.forceFinished(true);
            scroller.abortAnimation();
        }
        // The target is clamped to 0..topViewHeight, and super is called only on a real change.
        scrollY = y
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > topViewHeight) {
            scrollY = topViewHeight;
        }
        if (scrollY != this.scrollY) {
            super.scrollTo(x, scrollY);
        }
    }

    override fun computeScroll() {
        // Advances the OverScroller each frame while it runs, routing positions through the
        // clamping scrollTo.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY);
            invalidate();
        }
    }

    private val scroller = OverScroller(context);

    public fun addListener(listener: StickyStateListener) {
        listeners.add(listener)
    }

    public fun setScrollChangedListener(changedListener: ScrollChangedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Both callbacks fire from onNestedPreScroll at an edge; onScrollChanged also fires from every
     * layoutContent call.
     */
    interface ScrollChangedListener {
        fun onScrollChanged(isPinned: Boolean, isCollapsed: Boolean)
        fun onPinnedChanged(isPinned: Boolean)
    }

    companion object
}
