/*
 * Shows a screen after a storage format fails, offering a retry or an exit. The host passes a
 * FormatErrorCallback through setCallback; the retry button calls its onRetry and then pops this
 * fragment off the activity's back stack. The exit button and the title's back action both call
 * finish. The callback is cleared in onDestroy, so it must be set before the user can press retry.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mm.android.devicemodule.R
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment
import com.mm.android.mobilecommon.base.mvp.MvpPresenter
import com.mm.android.mobilecommon.widget.CommonTitle

class FormatErrorFragment<T : MvpPresenter> : BaseMvpFragment<T>(), CommonTitle.TitleClickListener {

    /**
     * Nullable on purpose: with no callback set, retry still pops the back stack but nothing is
     * retried.
     */
    private var formatErrorCallback: FormatErrorCallback? = null

    interface FormatErrorCallback {
        fun onRetry()
    }

    fun getCallback(): FormatErrorCallback? {
        return formatErrorCallback
    }

    override fun onTitleClick(id: Int) {
        // Only id 0 closes the screen; every other title id is ignored.
        if (id == 0)
            finish()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_format_error, container, false)
    }

    override fun initData() {}

    override fun initViews(view: View?) {
        view?.findViewById<View>(R.id.btn_again)?.run {
            setOnClickListener {
                // onRetry runs before popBackStack, so the host starts its retry while this
                // fragment is still on the stack.
                getCallback()?.onRetry()
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        view?.findViewById<View>(R.id.btn_exit)?.run {
            setOnClickListener {
                finish()
            }
        }

        (view?.findViewById<View>(R.id.title) as CommonTitle).apply {
            initView(R.drawable.common_image_nav_back, 0, R.string.device_manager_sd_card)
            setOnTitleClickListener(this@FormatErrorFragment)
        }

    }

    fun setCallback(callback: FormatErrorCallback) {
        this.formatErrorCallback = callback
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the host reference once the fragment is destroyed; a reused instance needs
        // setCallback again.
        formatErrorCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
