package com.mm.android.playmodule.alarmrecord.adapter;

/**
 * What a record list hears from its adapter: selection, edit mode and emptiness.
 */
public interface RecordAdapterListener {
    void updateActionButtons(int selectedItemCount);

    void setEmptyState(boolean isEmpty);

    void onAllSelectedChanged(boolean isAllSelected);

    void onEditModeChanged(boolean isEditMode);

    void onLoadStateChanged(boolean loaded);

    default void onDeleteModeChanged(boolean isAllSelected) {
    }
}
