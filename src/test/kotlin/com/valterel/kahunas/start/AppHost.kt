package com.valterel.kahunas.start

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Does the device's part for the app inside Robolectric: starts the launcher activity, starts
 * the activities the app asks for and drops finished ones, delivers taps, typing and back
 * presses, and lets the main looper run until the app is quiet (server answers included).
 */
class AppHost {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val stopped = HashSet<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /** Starts the manifest's launcher activity, as the home screen does. */
    fun launch(extras: Intent? = null): AppHost {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        extras?.extras?.let { intent.putExtras(it) }
        startActivity(intent)
        settle()
        return this
    }

    /** Delivers an intent as the system does (a tapped notification, say), then settles. */
    fun open(intent: Intent) {
        startActivity(intent)
        settle()
    }

    private fun startActivity(intent: Intent) {
        val top = stack.lastOrNull()
        val name = intent.component?.className ?: error("only explicit intents are started: $intent")
        if (top != null && top.get().componentName.className == name && !top.get().isFinishing &&
            (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
                launchMode(top.get()) == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            top.newIntent(intent)
            return
        }
        val clearTask = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
        if (top != null && !top.get().isFinishing && top !in stopped) top.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name, true, app.classLoader) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        if (clearTask) {
            stack.reversed().forEach { close(it) }
            stack.clear()
        } else if (top != null && !top.get().isFinishing) {
            top.stop()
            stopped.add(top)
        }
        stack.add(controller)
    }

    private fun launchMode(activity: Activity): Int =
        app.packageManager.getActivityInfo(activity.componentName, 0).launchMode

    private fun close(controller: ActivityController<out Activity>) {
        val a = controller.get()
        if (a.isDestroyed) return
        if (!stopped.remove(controller)) controller.pause().stop()
        controller.destroy()
    }

    /** Starts what the app asked to start and drops finished activities; true when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            startActivity(next)
            changed = true
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            val wasTop = finished.contains(stack.last())
            finished.reversed().forEach { close(it); stack.remove(it) }
            if (wasTop) stack.lastOrNull()?.let { stopped.remove(it); it.restart().resume() }
            changed = true
        }
        return changed
    }

    /**
     * Runs the main looper until nothing is due, no started activity waits and no call to the
     * server is on its way, within maxMs.
     */
    fun settle(maxMs: Long = 15000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quiet = 0
        while (System.currentTimeMillis() < end) {
            looper.idle()
            val busy = follow() || !looper.isIdle || callsInFlight()
            quiet = if (busy) 0 else quiet + 1
            if (quiet >= 3) return
            Thread.sleep(15)
        }
    }

    // OkHttp runs a call on a dispatcher thread, renamed after the call while it runs; an idle
    // dispatcher thread waits (timed) for the next call. An open chat socket (socket.io) reads on
    // such a thread for as long as it is open: that is no call on its way.
    private fun callsInFlight() = Thread.getAllStackTraces().keys.any {
        (it.name.startsWith("OkHttp http") && !it.name.contains("/socket.io/")) ||
            (it.name == "OkHttp Dispatcher" && it.state != Thread.State.TIMED_WAITING)
    }

    /** Lets time pass on the app's clock (delayed work runs), then settles. */
    fun waitFor(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    // ---- what is on the screen ----

    /** The windows of the current activity: its own, then its dialogs shown on top. */
    fun windows(): List<View> {
        val a = activity ?: return emptyList()
        val shown = WindowManagerGlobal.getInstance().windowViews.filter {
            it.isAttachedToWindow && it.visibility == View.VISIBLE
        }
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && ownerOf(it.context) === a }
            .mapNotNull { it.window?.decorView }
        return (listOf(a.window.decorView) + dialogs).filter { it in shown }
    }

    private fun ownerOf(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    fun navController(): NavController? = (activity as? FragmentActivity)?.supportFragmentManager
        ?.fragments?.filterIsInstance<NavHostFragment>()?.firstOrNull()?.navController

    fun idName(view: View): String? = if (view.id == View.NO_ID) null else
        runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The views shown, depth first, in every window of the current activity. */
    fun shownViews(): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return out
    }

    fun text(view: View): String? = (view as? TextView)?.let {
        if (it.text.isNullOrEmpty()) it.hint?.let { h -> "($h)" } else it.text.toString()
    }

    fun texts(): List<String> = shownViews().mapNotNull { text(it)?.takeIf { t -> t.isNotBlank() } }

    /** A shown view by id name, else by its text (ignoring case). */
    fun find(target: String): View? {
        val views = shownViews()
        return views.lastOrNull { idName(it) == target }
            ?: views.lastOrNull { v -> (v as? TextView)?.text?.toString()?.trim()?.equals(target, true) == true }
    }

    // ---- what the user does ----

    fun type(id: String, text: String) {
        val field = find(id) as? EditText ?: error("no text field '$id' on screen")
        field.requestFocus()
        field.setText(text)
        settle()
    }

    /** A tap: a touch down and up at the view's centre, through its window (and so the activity). */
    fun tap(target: String) {
        val found = find(target) ?: error("nothing '$target' on screen")
        var view = found
        while (!view.isClickable && view.parent is View && view.parent !is AbsListView) view = view.parent as View
        if (!view.isClickable) view = found
        val root = view.rootView
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        if (view.width == 0 || view.height == 0) {
            view.performClick()
        } else {
            val x = at[0] + view.width / 2f
            val y = at[1] + view.height / 2f
            val down = SystemClock.uptimeMillis()
            val ev = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)
            root.dispatchTouchEvent(ev)
            ev.action = MotionEvent.ACTION_UP
            root.dispatchTouchEvent(ev)
            ev.recycle()
        }
        settle()
    }

    /** Picks row [index] of a list (RecyclerView, ListView or Spinner); the last one shown if no id. */
    fun pickRow(listId: String?, index: Int) {
        val list = if (listId != null) find(listId) else
            shownViews().lastOrNull { it is RecyclerView || it is AdapterView<*> }
        when (list) {
            is RecyclerView -> {
                list.scrollToPosition(index)
                settle()
                list.measure(
                    View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY)
                )
                list.layout(list.left, list.top, list.right, list.bottom)
                val row = list.findViewHolderForAdapterPosition(index)?.itemView
                    ?: error("list has no row $index")
                row.performClick()
            }
            is android.widget.Spinner -> list.setSelection(index)
            is AdapterView<*> -> {
                val row = list.getChildAt(index - list.firstVisiblePosition)
                list.performItemClick(row, index, list.getItemIdAtPosition(index))
            }
            else -> error("no list '${listId ?: ""}' on screen")
        }
        settle()
    }

    /** Drags row [index] of a list to the left, as a finger does, uncovering what lies under the row. */
    fun swipeRow(listId: String, index: Int) {
        val (list, row) = listRow(listId, index)
        val start = row.right - 10f
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, start, row, down, down)
        for (step in 1..10) touch(list, MotionEvent.ACTION_MOVE, start - step * row.width / 10f, row, down, down + step * 20)
        touch(list, MotionEvent.ACTION_UP, start - row.width, row, down, down + 220)
        waitFor(1000)
    }

    /** A tap at the right end of row [index] of a list, where a swiped row shows its buttons. */
    fun tapRowEnd(listId: String, index: Int) {
        val (list, row) = listRow(listId, index)
        val down = SystemClock.uptimeMillis()
        val x = row.right - 20 * row.resources.displayMetrics.density
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(list, it, x, row, down, down + 50) }
        settle()
    }

    private fun listRow(listId: String, index: Int): Pair<RecyclerView, View> {
        val list = find(listId) as? RecyclerView ?: error("no list '$listId' on screen")
        return list to (list.findViewHolderForAdapterPosition(index)?.itemView ?: error("list has no row $index"))
    }

    private fun touch(list: View, action: Int, x: Float, row: View, down: Long, at: Long) {
        val event = MotionEvent.obtain(down, at, action, x, row.top + row.height / 2f, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Chooses an item by title from the popup menu shown last, else from the options menu. */
    fun chooseMenu(title: String) {
        val popup: PopupMenu? = ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }
        if (popup != null) {
            val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
                .firstOrNull { it.title.toString().equals(title, true) } ?: error("no menu item '$title'")
            popup.dismiss()
            shadowOf(popup).onMenuItemClickListener?.onMenuItemClick(item)
        } else {
            val a = activity ?: error("no activity")
            val menu = shadowOf(a).optionsMenu ?: error("no menu shown")
            val item = (0 until menu.size()).map { menu.getItem(it) }
                .firstOrNull { it.title.toString().equals(title, true) } ?: error("no menu item '$title'")
            a.onOptionsItemSelected(item)
        }
        settle()
    }

    /**
     * The back key: a shown dialog takes it first; otherwise the window's top back callback where
     * the app registered one with the platform, else the activity's onBackPressed, as the system does.
     */
    fun back() {
        val a = activity ?: return
        val dialog: Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && ownerOf(it.context) === a }
        if (dialog != null) {
            dialog.onBackPressed()
        } else {
            val root = a.window.decorView
            val viewRoot: Any? = ReflectionHelpers.callInstanceMethod(root, "getViewRootImpl")
            val dispatcher: Any? = viewRoot?.let { ReflectionHelpers.callInstanceMethod(it, "getOnBackInvokedDispatcher") }
            val callback = dispatcher?.let {
                ReflectionHelpers.callInstanceMethod<android.window.OnBackInvokedCallback?>(it, "getTopCallback")
            }
            if (callback != null) callback.onBackInvoked() else a.onBackPressed()
        }
        settle()
    }
}
