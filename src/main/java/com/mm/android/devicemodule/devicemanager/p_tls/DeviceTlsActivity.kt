/*
 * Lets the user turn TLS on or off for a device, with all logic in TlsPresenter. createPresenter
 * installs the presenter, initData hands it the launching intent, and initViews draws the switch
 * from the presenter's current state. A tap asks the presenter to toggle. The presenter then
 * reports back through showProgress, hideProgress and setSwitchChecked. initViews dereferences the
 * presenter with !!, so the presenter must exist before it runs.
 */
package com.mm.android.devicemodule.devicemanager.p_tls

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.mm.android.devicemodule.R
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity
import com.mm.android.devicemodule.devicemanager.contract.DeviceTlsContract
import com.mm.android.devicemodule.devicemanager.presenter.TlsPresenter
import com.mm.android.mobilecommon.widget.CommonTitle

class DeviceTlsActivity<T : DeviceTlsContract.Presenter> : BaseManagerFragmentActivity<T>(), View.OnClickListener, DeviceTlsContract.View2, CommonTitle.TitleClickListener {


    private lateinit var mTitle: CommonTitle
    private lateinit var mTlsSwitch: TextView
    private lateinit var mProgressBar: ProgressBar

    /**
     * Also sets up the title bar and registers this activity for its clicks, so the title is ready
     * before initViews.
     */
    override fun getAnchorView(): View {
        mTitle = findViewById(R.id.title)
        mTitle.initView(R.drawable.common_image_nav_back,
                0,
                R.string.device_manager_tls_enable)

        mTitle.setOnTitleClickListener(this)
        return mTitle
    }

    override fun onTitleClick(id: Int) {
        if (id == 0)
            onBackPressed()
    }

    override fun initLayout() {
        setContentView(R.layout.activity_device_tls_config)
    }

    override fun initViews() {
        super.initViews()
        mTlsSwitch = findViewById(R.id.tls_switch)
        mProgressBar = findViewById(R.id.progress_bar)
        // The switch is drawn from the presenter only here; later changes arrive through
        // setSwitchChecked.
        updateSwitchBackground(presenter?.isTlsEnabled()!!)
        mTlsSwitch.setOnClickListener(this)
    }

    override fun createPresenter() {
        super.createPresenter()
        // Unchecked cast: it holds because T is bound to DeviceTlsContract.Presenter, which
        // TlsPresenter is used as.
        presenter = TlsPresenter<DeviceTlsContract.View2>(this) as T
    }

    override fun initData() {
        presenter!!.dispatchIntentData(intent)
    }

    override fun onClick(view: View?) {
        // The switch keeps no state of its own, and its look changes only when the presenter calls
        // setSwitchChecked.
        presenter!!.switchTls()
    }

    override fun setSwitchChecked(status: Boolean) {
        updateSwitchBackground(status)
    }

    override fun hideProgress() {
        // Progress and switch swap visibility, so only one of them is on screen at a time.
        mProgressBar.visibility = View.GONE
        mTlsSwitch.visibility = View.VISIBLE
    }

    override fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
        mTlsSwitch.visibility = View.GONE
    }


    private fun updateSwitchBackground(state: Boolean) {
        mTlsSwitch.setBackgroundResource(if (state) R.drawable.switch_btn_on_selector else R.drawable.switch_btn_off_selector)
    }

    override fun showExitConfirmDialog() {
        // Shows a timeout toast rather than a dialog.
        showToastInfo(R.string.mobile_common_bec_common_timeout)
    }

    override fun onFinished() {

    }

    override fun showError(msg: String?) {
    }
}
