/*
 * A selectable list entry holding a description, two drawable resource ids and a typed key.
 * isSelect is the only mutable field. isAllItem compares the key's text form, ignoring case.
 */
package com.mm.android.mobilecommon.dialog

import com.mm.android.mobilecommon.entity.DataInfo

class CommonData<out T>(
    val description: String,
    val drawableResId: Int,
    val selectResId: Int,
    val key: T
) : DataInfo() {
    var isSelect: Boolean = false



    /**
     * isSelect is not a constructor parameter, so it is copied across after construction.
     */
    fun copy(): CommonData<T> {
        return CommonData(this.description, this.drawableResId, this.selectResId, this.key).apply {
            this.isSelect = this@CommonData.isSelect
        }
    }

    fun isAllItem(): Boolean {
        // Uses toString, so a key of any type can match.
        return key.toString().equals(ALL, true)
    }

    fun isAllItem(type: String): Boolean {
        return key.toString().equals(type, true)
    }


    companion object {
        const val ALL = ""
    }
}
