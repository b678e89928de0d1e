/*
 * Binds the views of the exercise details screen from the controller fragment's layout, then fills
 * and styles a line chart, a list of logged sets, a tab row and a workout spinner. Construction
 * runs initUI, setTheme, setupChartView and setSeleclorButton in that order, so the fragment's
 * view must already exist and the fragment must be attached to a context. reloadChartData turns a
 * GraphsData list into chart points whose x is the list index, and MyValueFormatterNew maps that
 * index back to the item's date for the x-axis labels. Clicking a row in the table passes an x
 * value to setChartMarker, which highlights that point on the chart. Selecting a tab writes the
 * matching graph type into the controller's provider and asks the provider to reload.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exerciseDetails

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DividerItemDecorator
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.GraphsData
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.workoutLogHistory.logedWorkout.LogedExerciseDataAdapterNew
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.tabs.TabLayout

import java.text.DecimalFormat

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class ExerciseDetailsNewPresenter (var controller: ExerciseDetailsNewFragment){
    var headerTitle: TextView? = null
    var headerBackBtn: ImageButton? = null
    var chartView: LineChart? = null
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null
    var recyclerView: RecyclerView? = null
    var workoutSpinner: Spinner? = null
    var calendarButton: ImageView? = null
    var threeMonthButton: RadioButton? = null
    var yearButton: RadioButton? = null
    var fragments: ArrayList<Fragment> = arrayListOf()
    /**
     * Unit suffix for y-axis labels; reloadChartData leaves it holding the label of the last item
     * of the most recent non-empty list, and it starts out empty.
     */
    var unitHead = ""
    var sucssesView: LinearLayout? = null
    var emptyText: LinearLayout? = null
    var separatop: View? = null
    var exerciseDateilsRecycler: RecyclerView? = null

    /**
     * initUI must run first because every later step reads the views it binds, and the final call
     * makes three months the default range.
     */
    init {
        initUI()
        setTheme()
        setupChartView()
        setSeleclorButton(true, false)
    }
    /**
     * Toggles between the empty placeholder and the content layout, so exactly one of the two is
     * visible after each call.
     */
    fun setEmptyText(isSetText: Boolean){
        if(isSetText){
            emptyText?.visibility = View.VISIBLE
            sucssesView?.visibility = View.GONE
        }else if(!isSetText){
            emptyText?.visibility = View.GONE
            sucssesView?.visibility = View.VISIBLE
        }
    }
    /**
     * The forced unwrap of controller.view throws if this runs before the fragment's view is
     * created, and an id missing from the layout leaves its field null so later safe calls on it
     * do nothing.
     */
    private fun initUI() {
        headerTitle = controller.view!!.findViewById(R.id.header_main_title)
        headerBackBtn = controller.view!!.findViewById(R.id.back_btn)
        chartView = controller.view!!.findViewById(R.id.line_chart)
        tabLayout = controller.view!!.findViewById(R.id.tab_layout)
        viewPager = controller.view!!.findViewById(R.id.view_pager)
        recyclerView = controller.view!!.findViewById(R.id.recycler_view)
        workoutSpinner = controller.view!!.findViewById(R.id.workout_spinner)
        calendarButton = controller.view!!.findViewById(R.id.calendar_button)
        threeMonthButton = controller.view!!.findViewById(R.id.three_month_button)
        yearButton = controller.view!!.findViewById(R.id.year_button)
        sucssesView = controller.view!!.findViewById(R.id.sucsses_view)
        emptyText = controller.view!!.findViewById(R.id.empty_text)
        separatop = controller.view!!.findViewById(R.id.separatop)
    }

    private fun setTabs() {
        fragments.clear()
        fragments.add(Fragment())
        fragments.add(Fragment())
    }

    fun setTitile(title:String){
        headerTitle?.text = title
    }

    /**
     * Falls back to an empty title when the provider or its graphType is null.
     */
    fun setTabsTitle(position: Int):String{
        return controller.provider?.graphType?.get(position) ?: ""
    }


    /**
     * Rebuilds the tabs from arr and shows the tab row only for two or more items, for example
     * ["Weight", "Reps"] gives two tabs while ["Weight"] hides the row and shows the separator
     * instead.
     */
    fun initTabLayout(arr:ArrayList<String>){
        if (tabLayout != null) {
            tabLayout?.removeAllTabs()
        }
        if (arr.size <= 1) {
            tabLayout?.visibility = View.GONE
            separatop?.visibility = View.VISIBLE
        }  else {
            tabLayout?.visibility = View.VISIBLE
            separatop?.visibility = View.GONE
            for (item in arr) {
                tabLayout?.newTab()?.setText(item)?.let { tabLayout?.addTab(it) }
            }
        }
        tabLayout?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position indexes graphType, so arr must list the types in the same order
                // as graphType.
                controller.provider?.selectedType = controller.provider?.graphType?.get(tab.position) ?: ""
                controller.provider?.reloadData()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Runs only when the theme manager supplies an accent color: unselected tab text is grey, and
     * the selected text and the indicator use the accent.
     */
    private fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            val textColor = controller.context?.resources?.getColor(
                R.color.greyTitleColor, controller.context?.theme
            )
            if (textColor != null) {
                tabLayout?.setTabTextColors(textColor, accentColor)
            }
            // Set the indicator color
            tabLayout?.setSelectedTabIndicatorColor(accentColor)
        }
    }

    /**
     * Sets each radio button directly from its flag.
     */
    fun setSeleclorButton(three_month: Boolean, year: Boolean){
        threeMonthButton?.isChecked = three_month
        yearButton?.isChecked = year
    }

    /**
     * Scaling is turned off while drag highlighting stays on, so each x position keeps matching
     * one index in the data list, and the marker is attached so that highlights show the value
     * bubble.
     */
    private fun setupChartView() {
        // Remove the description label
        chartView?.description?.isEnabled = false

        // Hide the legend
        chartView?.legend?.isEnabled = false
        // Remove the right axis
        chartView?.axisRight?.isEnabled = false

        // Customize the x-axis
        chartView?.xAxis?.position = XAxis.XAxisPosition.BOTTOM
        chartView?.xAxis?.setDrawGridLines(false)

        // Remove the grid lines
        chartView?.axisLeft?.setDrawGridLines(false)

        // Highlight on drag, no scaling
        chartView?.isHighlightPerDragEnabled = true
        chartView?.setScaleEnabled(false)

        // Set the marker view
        chartView?.setDrawMarkers(true)
        val marker =
            CustomMarkerView(controller.requireContext())
        chartView?.marker = marker
    }

    /**
     * Highlights the point at x in data set 0, with stack index -1 meaning a non-stacked entry;
     * passing false to highlightValue means the chart's selection listener is not notified.
     */
    public  fun setChartMarker(x: Float){
        var h = Highlight(x, 0, -1)
        chartView?.highlightValue(h, false)
    }

    /**
     * Clears the chart and installs formatters built from the current unitHead before the null
     * check, so an empty or null list leaves a blank chart behind.
     */
    fun reloadChartData(array: ArrayList<GraphsData>?) {
        try{
            chartView?.clearValues()
            chartView?.xAxis?.valueFormatter = array?.let { MyValueFormatterNew(unitHead, it) }
            chartView?.axisLeft?.valueFormatter = array?.let { MyValueFormatterNew(unitHead, it) }
            chartView?.notifyDataSetChanged()
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }

        if (array.isNullOrEmpty()){
            return
        }
        val entries = ArrayList<Entry>()

        // Each item's index becomes its x and its value is clamped at zero, for example values 5,
        // -2 and null give points (0,5), (1,0) and (2,0); the label is stored on the entry so the
        // marker can show it as the unit.
        for (i in 0 until array.size) {
            val entry = Entry()
            entry.data = array[i].label ?: ""
            unitHead = array[i].label ?: ""
            entry.setX(i.toFloat())
            entry.setY(if ((array[i].value?.toFloat() ?: 0f) > 0f) array[i].value?.toFloat() ?: 0f else 0f)
            entries.add(entry)
        }



        // The line is drawn as a horizontal bezier filled with the accent color at alpha 50 out of
        // 255, and it has no circles or value labels.
        val lineDataSet = LineDataSet(entries, "")

        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            lineDataSet.apply {
                color = accentColor
                fillColor = accentColor
                setFillAlpha(50)
            }
        }

        lineDataSet.setDrawCircles(false)
        lineDataSet.setLineWidth(2.0f)

        controller.context?.let {
            lineDataSet.setValueTextColor(
                ContextCompat.getColor(
                    it, R.color.TextColor
                )
            )
        }
        lineDataSet.setValueTextSize(13f)
        lineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        // The highlight line is transparent because CustomMarkerView draws its own vertical line.
        lineDataSet.setHighLightColor(Color.TRANSPARENT)
        lineDataSet.setDrawFilled(true)
        lineDataSet.setDrawValues(false)
        val dataSets = arrayListOf<ILineDataSet>(lineDataSet)
        val data = LineData(dataSets)
        chartView?.data = data
        // The formatters are built again here so that they carry the unitHead set in the loop
        // above.
        chartView?.xAxis?.valueFormatter = MyValueFormatterNew(unitHead, array)
        chartView?.axisLeft?.valueFormatter = MyValueFormatterNew(unitHead, array)
        chartView?.xAxis?.setDrawLabels(true)
        chartView?.notifyDataSetChanged()
        chartView?.invalidate()
    }

    /**
     * Shows or hides the sets heading, then installs a new layout manager and adapter on every
     * call; a null list sets a null adapter, which empties the list.
     */
    fun reloadTableData(array: ArrayList<WorkoutExercise>?, showSets: Boolean){
        try{
            if(showSets){
                controller.view!!.findViewById<TextView>(R.id.sets_title)?.visibility = View.VISIBLE
            }else{
                controller.view!!.findViewById<TextView>(R.id.sets_title)?.visibility = View.GONE
            }
            recyclerView?.layoutManager = LinearLayoutManager(
                controller.context, LinearLayoutManager.VERTICAL, false
            )

            val ledan = array?.let{
                LogedExerciseDataAdapterNew(
                    list = array,
                    itemTag = null,
                    isSuperSet = false,
                    isCircuitSet = false,
                    isLoggable = true,
                    exerciseMainType = KIOExerciseType.WORKOUT.value,
                    isFromExerciseDetails = true,
                    onItemClick = {
                        println("POSITION_FROM_ADAPTER $it")
                        setChartMarker(it)
                    }
                )
            }
            recyclerView?.adapter = ledan
            // The divider is added only when the list has no decorations yet, so repeated reloads
            // do not stack dividers.
            recyclerView?.takeIf { it.itemDecorationCount == 0 }?.apply {
                addItemDecoration(
                    DividerItemDecorator(
                        context.applicationContext, false
                    )
                )
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fills the spinner with fieldItem and reports the chosen index, which is the same index into
     * fieldItem, to selectedWorkout.
     */
    fun setupInputDropdown(fieldItem: ArrayList<String>, selectedWorkout: (position: Int)-> Unit) {
        println("WORKOUTS_NAMES $fieldItem")
        // Create an ArrayAdapter for the spinner
        workoutSpinner?.adapter = controller.context?.let {
            ArrayAdapter(
                it,
                R.layout.item_spinner_exercise,
                fieldItem
            )
        }
        // Set the selection listener for the spinner
        val selectedPosition: Int = fieldItem.indexOf(fieldItem.firstOrNull())
        workoutSpinner?.setSelection(selectedPosition)
        workoutSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Handle the selected exercise item
                val selectedItem = fieldItem[position]
                selectedWorkout.invoke(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Marker bubble that shows the highlighted value followed by the entry's unit label, placed
     * above the point with an accent-colored vertical line below it.
     */
    class CustomMarkerView(context: Context) : MarkerView(context, R.layout.custom_marker_layout) {
        /**
         * Up to two decimals with no trailing zeros, for example 12.5 gives "12.5", 10 gives "10"
         * and 3.456 gives "3.46".
         */
        val format = DecimalFormat("#0.##")
        // Declare a private variable for the line paint
        private val linePaint = Paint()

        init {
            // Initialize the line paint
            KIOThemeManager.shared.accentColor()?.let {
                linePaint.color = it
            }
            linePaint.strokeWidth = 3.0f
            linePaint.style = Paint.Style.STROKE
        }
        override fun refreshContent(e: Entry?, highlight: Highlight?) {
            if (e != null) {
                // Entries that carry no String data show only the number.
                val unit = e.data as? String ?: ""
                val  result = format.format(e.y)
                val textView = findViewById<TextView>(R.id.markerTextView)
                textView.text = "${result} $unit"
            }
            super.refreshContent(e, highlight)
        }

        /**
         * Shifts the bubble left by half its width and up by its full height, so it sits centered
         * above the point.
         */
        override fun getOffset(): MPPointF {
            return MPPointF(-(width / 2f), -height.toFloat())
        }

        override fun draw(canvas: Canvas, posX: Float, posY: Float) {
            // Draw a vertical line from near the bottom of the chart up to the touched point
            canvas.drawLine(posX, canvas.height - 25f, posX, posY + 10f - 10f, linePaint)
            // Draw the marker view
            super.draw(canvas, posX, posY)
        }
    }

    /**
     * A single formatter serves both axes: y values become a number plus the unit, and x values
     * are truncated to an index into the data list and shown as that item's date.
     */
    class MyValueFormatterNew(unitHead: String, array: ArrayList<GraphsData>) : ValueFormatter() {
        var unitHead_: String = unitHead
        var dateArry: ArrayList<GraphsData> = array

        private val format = DecimalFormat("#0.##")

        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            // Tells the axes apart by checking whether the axis's toString text contains "YAxis".
            if (axis.toString().contains("YAxis")) {
                val formmatedEntry = format.format(value)
                 return "$formmatedEntry $unitHead_"
            } else {

                // An out-of-range index or a date that does not parse throws, and the catch turns
                // that into an empty label instead of failing the chart draw.
                return try {
                    val index = value.toInt()
                    convertDate(dateArry[index].date)
                } catch (e: Exception) {
                    ""
                }
            }
        }


        /**
         * Parses the "yyyy-MM-dd HH:mm:ss" text in the device's default zone and formats it as the
         * day number followed by the short month name; text in any other format throws.
         */
        fun convertDate(date: String?): String {
            return DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
                .withZone(DateTimeZone.getDefault())
                .toString("d MMM")
        }
    }
}
