package com.mm.android.olddevicemodule.view.contract;

/**
 * The video encryption page, as its click listener drives it.
 */
public interface EncryptionView {
    void onBackClicked();

    /** The switch was tapped: isChecked = encryption is to be switched on. */
    void onEncryptToggled(boolean isChecked);

    void onModifyPasswordClicked();

    void onForgetPasswordClicked();

    void onOptionSelected(int dismiss);

    void dismissInputDialog();
}
