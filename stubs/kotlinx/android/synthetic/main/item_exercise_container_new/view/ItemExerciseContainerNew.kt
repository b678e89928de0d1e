// Stand-in for the removed Kotlin Android Extensions plugin: the synthetic view of layout
// item_exercise_container_new that the code reads through this import.
package kotlinx.android.synthetic.main.item_exercise_container_new.view

import android.view.View
import android.widget.LinearLayout
import com.valterel.kahunas.R

val View.container: LinearLayout
    get() = findViewById(R.id.container)!!
