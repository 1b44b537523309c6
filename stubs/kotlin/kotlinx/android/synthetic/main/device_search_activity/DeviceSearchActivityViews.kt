/*
 * Stand-in for Kotlin Android Extensions' synthetic view properties (the compiler plugin can't run
 * from Maven): the views of layout device_search_activity that the code uses, looked up by id.
 */
package kotlinx.android.synthetic.main.device_search_activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.android.devicehomemodule.R

val Activity.search_textview: EditText get() = findViewById(R.id.search_textview)
val Activity.search_cancel_text: TextView get() = findViewById(R.id.search_cancel_text)
val Activity.device_search_recyclerview: RecyclerView get() = findViewById(R.id.device_search_recyclerview)
val Activity.device_list_no_device_find: View get() = findViewById(R.id.device_list_no_device_find)
