package com.mm.android.playmodule.presenter;

import com.mm.android.playmodule.contract.view.MediaPlayView;
import com.mm.android.playmodule.helper.PlayTask;

/**
 * Base of a play screen's presenters: it lives as long as the screen (a PlayTask of it).
 */
public abstract class BasePlaybackPresenter implements PlayTask {
    protected final MediaPlayView view;
    protected final String tag;

    public BasePlaybackPresenter(MediaPlayView view, String tag) {
        this.view = view;
        this.tag = tag;
    }

    /** Nothing is kept that a refresh would renew. */
    @Override
    public void refresh() {
    }
}
