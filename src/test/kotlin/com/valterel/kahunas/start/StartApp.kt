package com.valterel.kahunas.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.text.method.PasswordTransformationMethod
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
 * Actions: `type <id> <text>`, `tap <id or text>`, `row [<list id>] <n>`, `swipe <list id> <n>`,
 * `end <list id> <n>`, `menu <title>`, `back`, `wait <ms>`, `show`; blank lines and lines starting
 * with # are skipped.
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
            "type" -> host.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
            "tap" -> host.tap(rest)
            "row" -> {
                val parts = rest.split(Regex("\\s+"))
                if (parts.size > 1) host.pickRow(parts[0], parts[1].toInt()) else host.pickRow(null, parts[0].toInt())
            }
            "swipe" -> rest.split(Regex("\\s+")).let { host.swipeRow(it[0], it[1].toInt()) }
            "end" -> rest.split(Regex("\\s+")).let { host.tapRowEnd(it[0], it[1].toInt()) }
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
        host.windows().forEachIndexed { i, window ->
            if (i > 0) out.println("  -- window ${i + 1} --")
            print(host, window, "")
        }
        if (nativeGraphics) save(host, "%03d".format(step))
    }

    private fun print(host: AppHost, view: View, rowPrefix: String) {
        if (!view.isShown) return
        val text = host.text(view)?.takeIf { it.isNotBlank() }?.let {
            if ((view as? TextView)?.transformationMethod is PasswordTransformationMethod && !view.text.isNullOrEmpty()) "*".repeat(it.length) else it
        }
        val id = host.idName(view)
        if (text != null) {
            out.println("  $rowPrefix${id ?: "-"}: ${text.replace("\n", "\\n")}")
        } else if (id != null && view.isClickable && view !is ViewGroup) {
            out.println("  $rowPrefix$id (${view.javaClass.simpleName})")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            val prefix = if (view is RecyclerView) "#${view.getChildAdapterPosition(child)} " else rowPrefix
            print(host, child, prefix)
        }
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
