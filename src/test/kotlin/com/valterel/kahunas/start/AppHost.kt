package com.valterel.kahunas.start

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.supportingFiles.network.ApiClient
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import retrofit2.Retrofit
import java.io.File
import java.time.Duration

/**
 * Does the device's part for the app inside Robolectric: starts the launcher activity, starts
 * the activities and services the app asks for and drops finished ones, fires due alarms,
 * delivers taps, swipes, long presses, drags, typing and back presses, answers the system's
 * document/media picker and permission dialog, taps posted notifications, and lets the main
 * looper run until the app is quiet (server answers included).
 */
class AppHost {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val stopped = HashSet<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var startId = 0
    /** The app's open request to the system picker, with the activity that made it. */
    private var picker: Pair<Activity, Intent>? = null
    private var answeredPermission: ShadowActivity.PermissionsRequest? = null

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /** True after the home key, until the app starts or is brought back to an activity. */
    val inBackground: Boolean get() = stack.lastOrNull()?.let { it in stopped } == true

    /** Starts the manifest's launcher activity, as the home screen does. */
    fun launch(extras: Intent? = null): AppHost {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        extras?.extras?.let { intent.putExtras(it) }
        ShadowAlarmManager.setAutoSchedule(true)
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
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
            if (stopped.remove(top)) top.restart().resume()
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
            // The permission dialog shows until `allow`; a picker waits for `pick`.
            if (next.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue
            if (next.component == null && next.action in PICKERS) picker = activity!! to next else startActivity(next)
            changed = true
        }
        while (true) {
            val stop = shadowOf(app).nextStoppedService ?: break
            services.remove(stop.component?.className)?.destroy()
            changed = true
        }
        while (true) {
            val start = shadowOf(app).nextStartedService ?: break
            val name = start.component?.className ?: error("only explicit services are started: $start")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name, true, app.classLoader) as Class<out Service>
            services.getOrPut(name) { Robolectric.buildService(cls, start).create() }
                .withIntent(start).startCommand(0, ++startId)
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
     * server or image load is on its way, within maxMs.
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
    // such a thread for as long as it is open: that is no call on its way. A call just handed to an
    // idle thread is not renamed yet: the app's API client counts it as running from the start.
    // Glide fetches and decodes images on its own threads, which wait (untimed) for the next load.
    private fun callsInFlight() = ReflectionHelpers.getField<Retrofit?>(ApiClient, "retrofit")
        ?.let { (it.callFactory() as OkHttpClient).dispatcher.runningCallsCount() > 0 } == true ||
        Thread.getAllStackTraces().keys.any {
            (it.name.startsWith("OkHttp http") && !it.name.contains("/socket.io/")) ||
                (it.name == "OkHttp Dispatcher" && it.state != Thread.State.TIMED_WAITING) ||
                (it.name.startsWith("glide-") && it.state == Thread.State.RUNNABLE)
        }

    /**
     * Lets time pass on the app's clock in steps of at most 100 ms, settling after each, so that the
     * app's calls are answered as time goes on and delays started on an answer fall due within it.
     */
    fun waitFor(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            settle()
            left -= 100
        }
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

    /** The views shown, depth first, in every window of the current activity (or under [root]). */
    fun shownViews(root: View? = null): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        (root?.let { listOf(it) } ?: windows()).forEach { walk(it) }
        return out
    }

    /** "#1.0.2" for a view in row 2 of a list in row 0 of a list in row 1 of a list; null outside lists. */
    fun rowPath(view: View): String? {
        val rows = ArrayList<Int>()
        var v = view
        while (true) {
            val parent = v.parent as? View ?: break
            if (parent is RecyclerView) rows.add(0, parent.getChildAdapterPosition(v))
            v = parent
        }
        return if (rows.isEmpty()) null else rows.joinToString(".", "#")
    }

    fun text(view: View): String? = (view as? TextView)?.let {
        if (it.text.isNullOrEmpty()) it.hint?.let { h -> "($h)" } else it.text.toString()
    }

    fun texts(): List<String> = shownViews().mapNotNull { text(it)?.takeIf { t -> t.isNotBlank() } }

    /** What the status bar and the system's dialogs show: notifications, an open picker, a permission asked. */
    fun systemLines(): List<String> {
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications
            .sortedBy { it.postTime }.map { n ->
                val extras = n.notification.extras
                "notification: ${extras.getCharSequence(Notification.EXTRA_TITLE) ?: ""}: ${extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}"
            }
        val asked = activity?.let { shadowOf(it).lastRequestedPermission }?.takeIf { it !== answeredPermission }
        return posted + listOfNotNull(
            picker?.let { "picker open: ${it.second.action} ${it.second.type ?: ""}" },
            asked?.let { "permission asked: ${it.requestedPermissions.joinToString()}" }
        )
    }

    /** A shown view by id name, else by its text (ignoring case); "#n <id or text>" looks in row n of a list (as [rowPath] gives). */
    fun find(target: String): View? {
        val inRow = Regex("(#[\\d.]+) (.+)").matchEntire(target)
        val name = inRow?.groupValues?.get(2) ?: target
        val views = shownViews().filter { inRow == null || rowPath(it) == inRow.groupValues[1] }
        return views.lastOrNull { idName(it) == name }
            ?: views.lastOrNull { v -> (v as? TextView)?.text?.toString()?.trim()?.equals(name, true) == true }
    }

    /** The list row a view is in. */
    private fun rowOf(view: View): View? {
        var v = view
        while (true) {
            val parent = v.parent as? View ?: return null
            if (parent is RecyclerView) return v
            v = parent
        }
    }

    // ---- what the user does ----

    fun type(id: String, text: String) {
        val field = find(id) as? EditText ?: error("no text field '$id' on screen")
        field.requestFocus()
        field.setText(text)
        settle()
    }

    /** The soft keyboard's action key on a text field: its onEditorAction with the action it asks for. */
    fun pressKey(target: String) {
        val field = find(target) as? EditText ?: error("no text field '$target' on screen")
        field.requestFocus()
        field.onEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
        settle()
    }

    /**
     * A tap: a touch down and up at the view's centre, through its window (and so the activity),
     * after scrolling the view into sight in its scrolling parents; [holdMs] long for a long press.
     */
    fun tap(target: String, holdMs: Long = 0) {
        val found = find(target) ?: error("nothing '$target' on screen")
        var view = found
        while (!view.isClickable && view.parent is View && view.parent !is AbsListView) view = view.parent as View
        if (!view.isClickable) view = found
        if (view.width == 0 || view.height == 0) {
            if (holdMs > 0) view.performLongClick() else view.performClick()
        } else {
            val (x, y) = centreOf(view)
            stroke(view.rootView, x, y, x, y, holdMs, 0)
        }
        settle()
    }

    /** A long press: the touch is held past the long-press timeout. */
    fun longPress(target: String) =
        tap(target, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100L)

    /** A left swipe across the list row that holds the target (or the target itself), as a finger would. */
    fun swipe(target: String) {
        val found = find(target) ?: error("nothing '$target' on screen")
        val row = rowOf(found) ?: found
        val (x, y) = centreOf(row)
        stroke(row.rootView, x + row.width * 0.4f, y, x - row.width * 0.4f, y, 0, 20)
        waitFor(1000)
    }

    /** A drag: presses the target, held as for a long press, and moves it to the place of row [toRow] of its list. */
    fun drag(target: String, toRow: Int) {
        val found = find(target) ?: error("nothing '$target' on screen")
        val list = generateSequence(found.parent) { it.parent }.filterIsInstance<RecyclerView>().firstOrNull()
            ?: error("'$target' is in no list")
        val from = rowOf(found) ?: found
        val to = list.findViewHolderForAdapterPosition(toRow)?.itemView ?: error("list has no row $toRow laid out")
        val (x0, y0) = centreOf(found)
        // By the rows' distance in the list, a little past, as a finger overshoots, so that the list takes it as passed.
        val dx = to.left - from.left
        val dy = to.top - from.top
        stroke(found.rootView, x0, y0, x0 + dx + Math.signum(dx.toFloat()) * to.width / 4,
            y0 + dy + Math.signum(dy.toFloat()) * to.height / 4, ViewConfiguration.getLongPressTimeout() + 100L, 30)
        waitFor(1000)
    }

    /**
     * The view's centre in its window, once scrolled into sight with up to a third of the window to
     * spare in its scrolling parent (a thumb's reach, clear of floating buttons).
     */
    private fun centreOf(view: View): Pair<Float, Float> {
        val scroller = generateSequence(view.parent as? View) { it.parent as? View }
            .firstOrNull { it.canScrollVertically(1) || it.canScrollVertically(-1) }
        val spare = scroller?.let { minOf(view.rootView.height / 3, (it.height - view.height) / 2).coerceAtLeast(0) } ?: 0
        view.requestRectangleOnScreen(Rect(0, -spare, view.width, view.height + spare), true)
        settle()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return at[0] + view.width / 2f to at[1] + view.height / 2f
    }

    /**
     * One finger: down, held for [holdMs], [steps] moves a frame apart to the end point, up, then a
     * moment passes (a click runs when the pressed state ends). While it moves, frames come with the
     * clock only, as on a device: a list's auto-scroll at its edge would otherwise keep time still.
     */
    private fun stroke(root: View, x0: Float, y0: Float, x1: Float, y1: Float, holdMs: Long, steps: Int) {
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(ev)
            ev.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x0, y0)
        if (holdMs > 0) looper.idleFor(Duration.ofMillis(holdMs))
        ShadowChoreographer.setPaused(steps > 0)
        try {
            if (steps > 0) for (i in 1..steps + 3) { // the last frames rest on the end point, as a finger does before it lifts
                looper.idleFor(Duration.ofMillis(16))
                val f = minOf(i, steps).toFloat() / steps
                send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f)
            }
            send(MotionEvent.ACTION_UP, x1, y1)
        } finally {
            ShadowChoreographer.setPaused(false)
        }
        looper.idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 36L))
    }

    /** The home key: the app goes to the background (its activity paused and stopped). */
    fun home() {
        val top = stack.lastOrNull() ?: return
        if (stopped.add(top)) top.pause().stop()
        settle()
    }

    /** Answers the app's open picker request with the file, as the system picker does. */
    fun pick(path: String) {
        val (asker, request) = picker ?: error("no picker open")
        val file = File(path).absoluteFile
        if (!file.isFile) error("no file '$path'")
        val type = PickedFiles.typeOf(file)
        val wanted = request.type ?: "*/*"
        if (wanted != "*/*" && !type.startsWith(wanted.removeSuffix("*"))) error("the picker shows $wanted only, not $type")
        picker = null
        val uri = Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).path(file.path).build()
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        settle()
    }

    /** "Allow" on the system's permission dialog for what the app asked last. */
    fun allow() {
        val a = activity ?: error("no activity")
        val request = shadowOf(a).lastRequestedPermission?.takeIf { it !== answeredPermission } ?: error("no permission asked")
        answeredPermission = request
        val names = request.requestedPermissions
        shadowOf(app).grantPermissions(*names)
        a.onRequestPermissionsResult(request.requestCode, names, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        settle()
    }

    /** Taps the latest posted notification, as the status bar does: fires its content intent. */
    fun tapNotification() {
        val manager = app.getSystemService(NotificationManager::class.java)
        val latest = shadowOf(manager).activeNotifications.maxByOrNull { it.postTime } ?: error("no notification posted")
        if (latest.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(latest.tag, latest.id)
        (latest.notification.contentIntent ?: error("the notification has no content intent")).send()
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

    /** A tap at the right end of the list row that holds the target, where a swiped row shows its buttons. */
    fun tapRowEnd(target: String) {
        val found = find(target) ?: error("nothing '$target' on screen")
        val row = rowOf(found) ?: found
        val (_, y) = centreOf(row)
        // The row's own place in its list, not where a swipe has moved it.
        val x = IntArray(2).also { (row.parent as View).getLocationInWindow(it) }[0] + row.right - 20 * row.resources.displayMetrics.density
        stroke(row.rootView, x, y, x, y, 0, 0)
        settle()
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
        val open = picker
        if (open != null) {
            picker = null
            shadowOf(open.first).receiveResult(open.second, Activity.RESULT_CANCELED, null)
            settle()
            return
        }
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

    /** The system picker's documents provider: a picked file's name, size and type (its bytes are registered with the resolver). */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = typeOf(File(uri.path!!))
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            File(uri.path!!).let { f ->
                val values = mapOf("_display_name" to f.name, "_size" to f.length(), "mime_type" to typeOf(f), "document_id" to f.path)
                val columns = projection ?: values.keys.toTypedArray()
                MatrixCursor(columns).apply { addRow(columns.map { values[it] }) }
            }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        companion object {
            const val AUTHORITY = "start.picked"
            fun typeOf(file: File): String =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        }
    }

    companion object {
        /** Implicit requests that the system's document and media pickers answer. */
        val PICKERS = setOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, MediaStore.ACTION_PICK_IMAGES)
    }
}
