package com.mm.android.mobilecommon.widget.sticky.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid with sticky section headers (the served StickyGridHeaders library does the work); its
 * adapter is a com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {
    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Headers drawn across the padding too. */
    public void setHeadersIgnorePadding(boolean ignorePadding) {
        setClipToPadding(!ignorePadding);
    }
}
