package com.valterel.kahunas.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.RestServer
import java.io.File

/**
 * The start command: runs the app in Robolectric from its launcher activity against the REST
 * stand-in on loopback, doing the user's actions read one per line from the file named by
 * -Dactions (none: it only shows the first screen), and after each prints the
 * current activity, navigation destination and shown texts with their view ids, saving a PNG of
 * the screen under target/start/ where native graphics load (linux x86_64).
 *
 * Actions (a target is a view id or a shown text, or `#n <id or text>` for one in row n of a list,
 * `#n.m <id or text>` in row m of a list in row n, as printed):
 * `type <target> <text>`, `tap <target>` (scrolled into sight first), `longpress <target>`,
 * `swipe <target>` (left, across its list row), `end <target>` (a tap at its row's right end), `drag <target> <n>` (held, then moved to row n's
 * place), `row [<list id>] <n>`, `menu <title>`, `pick <file>` (answers the open document/media
 * picker), `allow` (the permission dialog), `home` (the home key), `notification` (taps the
 * latest one), `back`, `wait <ms>` (services run and alarms fire meanwhile), `show`; blank lines
 * and lines starting with # are skipped.
 *
 * Run: mvn -q test -Dtest=StartApp -Dactions=examples/sign-in-client.txt
 * (The class name ends in neither Test nor Tests, so plain test runs leave it out.)
 */
@RunWith(StartApp.Runner::class)
class StartApp {

    class Runner(testClass: Class<*>) : RobolectricTestRunner(nativeGraphicsWhereTheyLoad(testClass))

    private val out = System.out
    private val shots = File(System.getProperty("start.out", "target/start"))
    private var step = 0

    @Test
    fun run() {
        val lines = System.getProperty("actions")?.let { File(it).readLines() } ?: emptyList()
        val port = RestServer.start(System.getProperty("rest.port")?.toInt() ?: 0)
        System.setProperty("rest.url", "http://127.0.0.1:$port")
        out.println("REST stand-in on http://127.0.0.1:$port")
        shots.mkdirs()
        try {
            val host = AppHost()
            host.launch()
            report(host, "start")
            for (raw in lines) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                try {
                    act(host, line)
                } catch (e: IllegalStateException) {
                    out.println("! $line: ${e.message}")
                }
                report(host, line)
                if (host.activity == null) break
            }
        } finally {
            RestServer.stop()
        }
    }

    private fun act(host: AppHost, line: String) {
        val verb = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (verb) {
            "type" -> {
                val n = if (rest.startsWith("#")) 2 else 1 // words in the target
                val words = rest.split(' ', limit = n + 1)
                host.type(words.take(n).joinToString(" "), words.getOrElse(n) { "" })
            }
            "tap" -> host.tap(rest)
            "key" -> host.pressKey(rest)
            "longpress" -> host.longPress(rest)
            "swipe" -> host.swipe(rest)
            "end" -> host.tapRowEnd(rest)
            "drag" -> host.drag(rest.substringBeforeLast(' '), rest.substringAfterLast(' ').toIntOrNull() ?: error("drag needs a row number"))
            "pick" -> host.pick(rest)
            "allow" -> host.allow()
            "notification" -> host.tapNotification()
            "home" -> host.home()
            "row" -> {
                val parts = rest.split(Regex("\\s+"))
                if (parts.size > 1) host.pickRow(parts[0], parts[1].toInt()) else host.pickRow(null, parts[0].toInt())
            }
            "menu" -> host.chooseMenu(rest)
            "back" -> host.back()
            "wait" -> host.waitFor(rest.ifEmpty { "1000" }.toLong())
            "show" -> host.settle()
            else -> error("unknown action '$verb'")
        }
    }

    private fun report(host: AppHost, action: String) {
        step++
        out.println()
        out.println("> $action")
        val activity = host.activity
        if (activity == null) {
            out.println("activity: none (the app has closed)")
            return
        }
        out.println("activity: ${activity.javaClass.name}")
        host.navController()?.currentDestination?.let { d ->
            val name = runCatching { activity.resources.getResourceEntryName(d.id) }.getOrDefault(d.id.toString())
            out.println("destination: $name (${d.label ?: ""})")
        }
        host.systemLines().forEach { out.println(it) }
        if (host.inBackground) {
            out.println("home screen (the app is in the background)")
            return
        }
        host.windows().forEachIndexed { i, window ->
            if (i > 0) out.println("  -- window ${i + 1} --")
            print(host, window)
        }
        if (nativeGraphics) save(host, "%03d".format(step))
    }

    private fun print(host: AppHost, view: View) {
        if (!view.isShown) return
        val rowPrefix = host.rowPath(view)?.let { "$it " } ?: ""
        val text = host.text(view)?.takeIf { it.isNotBlank() }?.let {
            if ((view as? TextView)?.transformationMethod is PasswordTransformationMethod && !view.text.isNullOrEmpty()) "*".repeat(it.length) else it
        }
        val id = host.idName(view)
        val state = (view as? CompoundButton)?.let { if (it.isChecked) " [on]" else " [off]" } ?: ""
        if (text != null) {
            out.println("  $rowPrefix${id ?: "-"}: ${text.replace("\n", "\\n")}$state")
        } else if (id != null && view.isClickable && host.shownViews(view).none { !host.text(it).isNullOrBlank() }) {
            out.println("  $rowPrefix$id (${view.javaClass.simpleName})")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(host, view.getChildAt(i))
    }

    private fun save(host: AppHost, name: String) {
        val windows = host.windows()
        val main = windows.firstOrNull() ?: return
        if (main.width == 0 || main.height == 0) return
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEachIndexed { i, w ->
            canvas.save()
            if (i > 0) {
                canvas.drawColor(Color.argb(100, 0, 0, 0))
                canvas.translate((main.width - w.width) / 2f, (main.height - w.height) / 2f)
            }
            w.draw(canvas)
            canvas.restore()
        }
        val file = File(shots, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("screen: ${file.path}")
    }

    companion object {
        val nativeGraphics: Boolean
            get() = System.getProperty("robolectric.graphicsMode") == "NATIVE"

        /** Native graphics (real pictures) where the pinned native runtime has code: linux x86_64. */
        fun nativeGraphicsWhereTheyLoad(testClass: Class<*>): Class<*> {
            val arch = System.getProperty("os.arch")
            if (System.getProperty("robolectric.graphicsMode") == null &&
                System.getProperty("os.name").startsWith("Linux") && (arch == "amd64" || arch == "x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
            return testClass
        }
    }
}
