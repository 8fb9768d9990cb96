package com.obnobex.restaurant.andr

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command: `mvn -B test-compile exec:exec@run-app [-Dapp.commands="..."] [-Dapp.interactive=true]`.
 * Robolectric builds its Android sandbox only through its JUnit runner, so main() hands one
 * session class to JUnitCore. Commands come from -Dapp.commands (separated by ';') or, with
 * -Dapp.interactive=true, one a line from standard input; `help` lists them.
 */
object RunApp {
    /**
     * The args are never read; every option comes from a system property.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        // The whole session runs inside this call, and the Result it returns holds any failure
        // from the test method.
        val result = JUnitCore().run(AppSession::class.java)
        // Traces go to stderr before the exit, so a session that crashed still shows why.
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * NATIVE graphics mode draws with real pixels, so screenshots and image decoding work as they
 * would on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)

class AppSession {
    /**
     * Printed as it is by the help command; trimIndent strips the common leading indent.
     */
    private val help = """
        screen                       what the screen shows (activity, dialog or popup on top)
        click ID | longclick ID      tap (or press long) the view with that id (or showing that text)
        tap TEXT                     tap the view showing TEXT (a tab, a label without an id)
        item LIST N [ID]             tap item N (from 0) of a list or banner, or the view ID inside it
        type ID TEXT                 type TEXT into a field
        ime ID                       press the keyboard's action key (search) in that field
        pull ID down|up              drag a list down (refresh) or up (more)
        swipe ID left|right          swipe a pager to its next (left) or previous page
        back                         press Back
        toast                        the last toast
        idle [MS]                    let pending work finish
        outside                      the outside screens (picker, dialler, places) the app waits on
        result CODE [URI] [K=V ...]  answer the oldest outside screen (CODE -1 is OK, 0 cancel; a file URI is
                                     also the picture a camera or crop screen writes to its output)
        location LAT LNG [CITY[, ADDRESS]]  set where the device is
        place LAT LNG NAME[, ADDRESS]  pick a place on the waiting Places autocomplete screen
        permissions allow|deny [NAME ...]  answer later requests so; deny also turns off the named ones
        push ACTION [K=V ...]        deliver a push broadcast
        shot FILE                    save a screenshot PNG
        signin PLATFORM [K=V ...]    the person's profile on a sign-in platform (Wechat, Facebook); none: cancel
        quit
    """.trimIndent()

    /**
     * The only test method here, so JUnitCore runs exactly one session.
     */
    @Test
    fun run() {
        StandIns.start()
        val driver = AppDriver()
        driver.launch()
        println(driver.describeScreen())
        // For example, -Dapp.commands="click a; back;" gives ["click a", "back"]; blank pieces
        // from extra separators are dropped.
        val scripted = System.getProperty("app.commands", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        // Interactive mode takes priority over app.commands, and generateSequence stops when
        // readLine returns null at the end of input.
        val commands = if (System.getProperty("app.interactive") == "true")
            generateSequence { print("> "); System.out.flush(); readLine() } else scripted.asSequence()
        for (line in commands) {
            // A blank line splits to [""], which no case matches, so it prints as an unknown
            // command instead of failing.
            val words = line.trim().split(Regex("\\s+"))
            if (words[0] == "quit") break
            // Throwable is caught so that a missing argument (index out of bounds) or a bad number
            // (NumberFormatException) ends only that command.
            try {
                command(driver, words, line.trim())
            } catch (e: Throwable) {
                println("error: ${e.message ?: e}")
                var cause = e.cause
                // Walks the whole cause chain, since the top message is often a wrapper.
                while (cause != null) { println("  caused by: $cause"); cause = cause.cause }
                if (System.getProperty("app.trace") == "true") e.printStackTrace(System.out)
            }
        }
        // Reached after quit or when the commands run out.
        StandIns.stop()
    }

    /**
     * w holds the whitespace-split words; line is the whole trimmed line, for commands whose last
     * argument may contain spaces.
     */
    private fun command(d: AppDriver, w: List<String>, line: String) {
        // Returns the text from word number from onward, keeping its inner spaces: "type etName
        // Sok Dara" with from 2 gives "Sok Dara", and a missing word gives "".
        fun rest(from: Int) = line.split(Regex("\\s+"), limit = from + 1).getOrElse(from) { "" }
        // Each word from index from onward that contains '=' becomes a string extra split at its
        // first '=', so "a=b=c" gives key a and value "b=c"; other words are skipped.
        fun extras(intent: Intent, from: Int) = w.drop(from).filter { '=' in it }.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        when (w[0]) {
            "help" -> println(help)
            "screen", "tree" -> print(d.describeScreen())
            "click" -> d.click(w[1])
            "longclick" -> d.longClick(w[1])
            "tap" -> d.tap(rest(1))
            "item" -> d.item(w[1], w[2].toInt(), w.getOrNull(3))
            "type" -> d.type(w[1], rest(2))
            "ime" -> d.ime(w[1])
            "pull" -> d.pull(w[1], w.getOrElse(2) { "down" } == "down")
            "swipe" -> d.swipe(w[1], w.getOrElse(2) { "left" } == "left")
            "back" -> d.back()
            "toast" -> println("toast: ${d.lastToast()}")
            "idle" -> d.settle(maxMillis = w.getOrNull(1)?.toLong() ?: 15000)
            "outside" -> d.outside.forEach { println("waiting: ${it.intent}") }
            "result" -> {
                val data = Intent()
                // The third word counts as the data URI only when it has no '='; otherwise it is
                // left for extras.
                w.getOrNull(2)?.takeIf { '=' !in it }?.let { data.data = d.uri(it) }
                extras(data, 2)
                // A file: URI is also passed as a File, the output picture; any other scheme
                // passes null.
                d.answerOutside(w[1].toInt(), data, data.data?.takeIf { it.scheme == "file" }?.path?.let { File(it) })
            }
            "location" -> rest(3).split(',', limit = 2).map { it.trim() }.let {
                // "location 11.5 104.9 Phnom Penh, 12 Norodom Blvd" gives city "Phnom Penh" and
                // address "12 Norodom Blvd"; with no text after the numbers, both city and address
                // are null.
                d.setLocation(w[1].toDouble(), w[2].toDouble(), it[0].ifEmpty { null }, it.getOrNull(1))
            }
            "place" -> rest(3).split(',', limit = 2).map { it.trim() }.let {
                // With no comma the name also serves as the address; the place has a null id.
                val place = Place.create(null, it[0], it.getOrElse(1) { _ -> it[0] }, LatLng(w[1].toDouble(), w[2].toDouble()))
                // -1 is the OK result code, and the place travels under Autocomplete.EXTRA_PLACE.
                d.answerOutside(-1, Intent().putExtra(Autocomplete.EXTRA_PLACE, place))
            }
            "permissions" -> { d.permissions = w[1]; if (w[1] == "deny") shadowOf(d.app).denyPermissions(*w.drop(2).map { "android.permission.$it" }.toTypedArray()) }
            "push" -> Intent(w[1]).also { extras(it, 2); d.broadcast(it) }
            "signin" -> cn.sharesdk.framework.Platform.setStandInProfile(w[1],
                w.drop(2).filter { '=' in it }.associateTo(HashMap<String, Any>()) { it.substringBefore('=') to it.substringAfter('=') }
                    .takeIf { it.isNotEmpty() })
            "shot" -> File(w.getOrElse(1) { "target/run/screen.png" }).also { d.screenshot(it); println("screenshot: ${it.absolutePath}") }
            else -> println("unknown command: $line (help lists them)")
        }
        // Only commands that can change the screen print the top activity afterwards, or "(app
        // closed)" when no activity is left.
        if (w[0] in setOf("click", "longclick", "tap", "item", "ime", "pull", "swipe", "back", "result", "location", "push", "idle")) {
            println("now: ${d.top?.javaClass?.simpleName ?: "(app closed)"}")
        }
    }
}
