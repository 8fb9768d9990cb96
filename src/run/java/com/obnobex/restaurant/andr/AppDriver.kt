package com.obnobex.restaurant.andr

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Locale

/**
 * Runs the app in Robolectric the way a phone runs it for a person: the launcher intent, the screens
 * the app opens (kept as a stack, results handed back), permission requests answered, and the
 * person's actions (click, type, pull, back, ...). It holds no app logic. Used by the start command
 * (RunApp) and by the job tests.
 */
class AppDriver(var permissions: String = System.getProperty("app.permissions", "allow")) {
    init { IoWork.watch(); DeviceKeyStore.install() }

    class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Screen?) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    /** An activity outside the app (picker, dialler, places) waiting for its answer. */
    class Outside(val intent: Intent, val caller: Screen?)

    val app get() = RuntimeEnvironment.getApplication()
    val screens = ArrayList<Screen>()
    val outside = ArrayList<Outside>()
    private var handledPermission: Any? = null
    private var lastStep = System.currentTimeMillis()
    val top: Activity? get() = screens.lastOrNull()?.activity

    /** Sends the launcher intent, as tapping the app's icon does, and follows the screens it opens. */
    fun launch(): AppDriver {
        // a phone's shared storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val pm = app.packageManager
        val launch = pm.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        open(launch, null)
        settle()
        return this
    }

    private fun open(intent: Intent, caller: Screen?) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS && caller != null) {
            // the system's permission screen, asked from a fragment: the person answers it at once
            val perms = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
            val results = answerPermissions(perms)
            val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
            shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_OK, data)
            return
        }
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        val name = intent.component?.className ?: info?.name
        val cls = name?.let { try { Class.forName(it) } catch (e: ClassNotFoundException) { null } }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls) ||
            (intent.component?.packageName ?: info?.packageName) != app.packageName) {
            outside.add(Outside(intent, caller))
            println("outside screen: $intent")
            return
        }
        // a new task cleared: the system finishes every screen of the old one
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.forEach { it.activity.finish() }
        screens.lastOrNull()?.let { it.controller.pause() }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        screens.lastOrNull()?.let { it.controller.stop(); it.stopped = true }
        screens.add(Screen(controller, intent, caller))
    }

    /** Lets pending work finish: the main looper, answers from the network, screens opened and closed. */
    fun settle(quietMillis: Long = 400, maxMillis: Long = 15000) {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
            if (step() || IoWork.pending()) quietSince = System.currentTimeMillis() else Thread.sleep(25)
        }
    }

    /** Waits, letting work finish, until the condition holds (or the time is up); returns it. */
    fun waitFor(maxMillis: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + maxMillis
        while (System.currentTimeMillis() < end) {
            step()
            if (condition()) return true
            Thread.sleep(25)
        }
        return condition()
    }

    private fun step(): Boolean {
        var changed = false
        val looper = shadowOf(Looper.getMainLooper())
        if (!looper.isIdle) { looper.idle(); changed = true }
        // the device's clock goes on as the person's does: delayed work falls due
        val now = System.currentTimeMillis()
        looper.idleFor(Duration.ofMillis((now - lastStep).coerceIn(0, 1000)))
        lastStep = now
        val screen = screens.lastOrNull()
        val request = screen?.let { shadowOf(it.activity).lastRequestedPermission }
        if (request != null && request !== handledPermission) {
            handledPermission = request
            val perms = request.requestedPermissions
            screen.activity.onRequestPermissionsResult(request.requestCode, perms, answerPermissions(perms))
            changed = true
        }
        while (true) {
            val started = shadowOf(app).nextStartedActivityForResult ?: break
            open(started.intent, screens.lastOrNull())
            changed = true
        }
        while (true) {
            val service = shadowOf(app).nextStartedService ?: break
            startService(service)
            changed = true
        }
        for (i in screens.indices.reversed()) {
            val s = screens[i]
            if (!s.activity.isFinishing && !s.activity.isDestroyed) continue
            screens.removeAt(i)
            if (!s.stopped) s.controller.pause().stop()
            s.controller.destroy()
            val caller = s.caller
            if (caller != null && screens.contains(caller)) {
                val shadow = shadowOf(s.activity)
                try { shadowOf(caller.activity).receiveResult(s.intent, shadow.resultCode, shadow.resultIntent) }
                catch (e: RuntimeException) { /* started without a request code: no result to hand back */ }
            }
            changed = true
        }
        val newTop = screens.lastOrNull()
        if (newTop != null && newTop.stopped) {
            newTop.controller.restart().resume()
            newTop.stopped = false
            changed = true
        }
        shadowOf(Looper.getMainLooper()).idle()
        return changed
    }

    private fun answerPermissions(perms: Array<String>): IntArray {
        val allow = permissions != "deny"
        val shadowApp = shadowOf(app)
        // as on a phone, a refusal leaves the permissions granted before as they are
        val held = perms.filter { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (allow) shadowApp.grantPermissions(*perms) else shadowApp.denyPermissions(*(perms.toList() - held).toTypedArray())
        println("permission request ${perms.joinToString()}: ${if (allow) "allowed" else "denied"}")
        return IntArray(perms.size) { if (allow || perms[it] in held) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    }

    private fun startService(intent: Intent) {
        val name = intent.component?.className ?: return
        val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { return }
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(cls as Class<android.app.Service>, intent).create().startCommand(0, 1)
    }

    // ---------------------------------------------------------------- what the person sees

    /** The view root on top: a showing popup, else a showing dialog, else the top activity. */
    fun root(): View {
        popup()?.takeIf { it.isShowing }?.let { return it.contentView.rootView }
        topDialog()?.let { return it.window!!.decorView }
        return top?.window?.decorView ?: error("the app has no screen")
    }

    fun popup(): android.widget.PopupWindow? = shadowOf(app).latestPopupWindow

    fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    fun describeScreen(): String {
        val sb = StringBuilder()
        sb.append("screen: ").append(top?.javaClass?.simpleName ?: "(none)")
        topDialog()?.let { sb.append(" + dialog ").append(it.javaClass.simpleName) }
        if (popup()?.isShowing == true) sb.append(" + popup")
        sb.append('\n')
        dump(root(), "", sb)
        return sb.toString()
    }

    private fun dump(v: View, indent: String, sb: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        sb.append(indent).append(v.javaClass.simpleName)
        idName(v)?.let { sb.append('#').append(it) }
        if (v is TextView && v.text.isNotEmpty()) sb.append(" \"").append(v.text).append('"')
        if (v is EditText && v.text.isEmpty() && v.hint != null) sb.append(" hint \"").append(v.hint).append('"')
        if (v is RecyclerView) sb.append(" items=").append(v.adapter?.itemCount ?: 0)
        sb.append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ", sb)
    }

    private fun idName(v: View): String? =
        if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null } else null

    fun view(idName: String, root: View = root()): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
            .takeIf { it != 0 } ?: app.resources.getIdentifier(idName, "id", "android") // e.g. the tab host's "tabs"
        val found = if (id != 0) root.findViewById<View>(id) ?: top?.window?.decorView?.findViewById<View>(id) else null
        return found ?: byText(root, idName) ?: error("no view with id $idName on ${top?.javaClass?.simpleName}")
    }

    /** A view without an id (a tab, a dialog's button) found by the text it shows: its nearest clickable holder. */
    private fun byText(v: View, text: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text) {
            var holder: View = v
            while (!holder.isClickable && holder.parent is View) holder = holder.parent as View
            return if (holder.isClickable) holder else v
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) byText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    fun text(idName: String): String = (view(idName) as TextView).text.toString()

    fun lastToast(): String? {
        ShadowToast.getTextOfLatestToast()?.let { return it }
        val v = ShadowToast.getLatestToast()?.view ?: return null
        return texts(v).joinToString(" ")
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    // ---------------------------------------------------------------- what the person does

    fun click(idName: String) { view(idName).let { if (it.isEnabled) it.performClick() }; settle() }

    /** Presses the keyboard's action key (search, go, done...) while typing in the field. */
    fun ime(idName: String) {
        val field = view(idName) as EditText
        field.onEditorAction(if (field.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION != 0)
            field.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION else android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        settle()
    }

    fun longClick(idName: String) { view(idName).performLongClick(); settle() }

    /** Taps the view showing [text], as a person taps a label without an id. */
    fun tap(text: String) = click(text)

    fun type(idName: String, text: String) { (view(idName) as EditText).setText(text); settle(100) }

    /** Clicks the Nth item of a list, or the view with id [childId] inside that item. */
    fun item(listId: String, n: Int, childId: String? = null) {
        val list = view(listId)
        val itemView = itemView(list, n)
        if (childId == null && list is AdapterView<*>) {
            list.performItemClick(itemView, n, list.getItemIdAtPosition(n))
        } else {
            val target = if (childId == null) itemView else
                itemView.findViewById<View>(app.resources.getIdentifier(childId, "id", app.packageName))
                    ?: error("no $childId in item $n of $listId")
            if (target.isEnabled) target.performClick()
        }
        settle()
    }

    fun itemView(list: View, n: Int): View {
        val pager = list as? android.support.v4.view.ViewPager ?: (list as? ViewGroup)?.getChildAt(0) as? android.support.v4.view.ViewPager
        if (pager != null) {
            // a banner or pager: swipe to page N, the page then fills the pager
            pager.setCurrentItem(n, false)
            layout(pager)
            return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        }
        val rv = list as? RecyclerView ?: (list as? ViewGroup)?.let { findRecycler(it) }
        if (rv != null) {
            rv.scrollToPosition(n)
            layout(rv)
            return rv.findViewHolderForAdapterPosition(n)?.itemView ?: error("no item $n in list")
        }
        // a row of views that is no adapter list (tabs, a radio group): its Nth child
        val av = list as? AdapterView<*> ?: return (list as? ViewGroup)?.getChildAt(n) ?: error("not a list")
        layout(av)
        return av.getChildAt(n - av.firstVisiblePosition) ?: error("no item $n in list")
    }

    private fun findRecycler(g: ViewGroup): RecyclerView? {
        for (i in 0 until g.childCount) {
            val c = g.getChildAt(i)
            if (c is RecyclerView) return c
            if (c is ViewGroup) findRecycler(c)?.let { return it }
        }
        return null
    }

    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.width.coerceAtLeast(480), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(v.height.coerceAtLeast(800), View.MeasureSpec.EXACTLY))
        v.layout(v.left, v.top, v.left + v.measuredWidth, v.top + v.measuredHeight)
    }

    /** A finger dragging down (pull to refresh) or up (load more) across the view. */
    fun pull(idName: String, down: Boolean) {
        val v = view(idName)
        val x = v.width / 2f
        val h = v.height.coerceAtLeast(400).toFloat()
        val from = if (down) h * 0.2f else h * 0.8f
        val to = if (down) from + h * 0.7f else from - h * 0.7f
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, y: Float, dt: Long) = MotionEvent.obtain(t, t + dt, action, x, y, 0)
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, from, 0))
        for (i in 1..10) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, i * 16L))
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, to, 200))
        settle()
    }

    /** A finger swiping a pager to its next (left) or previous (right) page. */
    fun swipe(idName: String, left: Boolean) {
        val pager = view(idName) as android.support.v4.view.ViewPager
        pager.setCurrentItem(pager.currentItem + if (left) 1 else -1, false)
        settle()
    }

    fun back() {
        val popup = popup()
        val dialog = topDialog()
        when {
            popup != null && popup.isShowing -> popup.dismiss()
            dialog != null -> dialog.onBackPressed()
            // the Back key, as the activity receives it (onKeyDown, then onBackPressed on release)
            else -> top?.let { a -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        }
        settle()
    }

    /**
     * Answers the oldest outside screen the app is waiting on, as that screen would; a camera or crop
     * screen given an output (MediaStore.EXTRA_OUTPUT) writes the picture [output] there.
     */
    fun answerOutside(resultCode: Int, data: Intent?, output: File? = null) {
        val o = outside.removeFirstOrNull() ?: error("no outside screen is waiting")
        val target = o.intent.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)?.path
        if (output != null && target != null) output.copyTo(File(target), overwrite = true)
        val caller = o.caller ?: return
        shadowOf(caller.activity).receiveResult(o.intent, resultCode, data)
        settle()
    }

    /** Sets where the device is, as its location service and its geocoder report it. */
    fun setLocation(lat: Double, lng: Double, city: String?, addressLine: String?) {
        val lm = app.getSystemService(LocationManager::class.java)
        val shadow = shadowOf(lm)
        shadow.setLocationEnabled(true)
        for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadow.setProviderEnabled(p, true)
            val loc = Location(p).apply {
                latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            shadow.setLastKnownLocation(p, loc)
            shadow.simulateLocation(loc)
        }
        DeviceGeocoder.known.add(0, Address(Locale.getDefault()).apply {
            latitude = lat; longitude = lng; locality = city; featureName = addressLine ?: city
            if (addressLine != null) setAddressLine(0, addressLine)
        })
        settle()
    }

    /** Delivers a broadcast as the push service would. */
    fun broadcast(intent: Intent) { app.sendBroadcast(intent.setPackage(app.packageName)); settle() }

    fun screenshot(out: File) {
        val v = root()
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        out.absoluteFile.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun uri(s: String): Uri = Uri.parse(s)

    /** Closes every screen, as the system does when the app's task goes away. */
    fun close() {
        for (s in screens.reversed()) {
            if (!s.activity.isDestroyed) { if (!s.stopped) s.controller.pause().stop(); s.controller.destroy() }
        }
        screens.clear()
    }
}

/** The device's geocoding service (Robolectric has none): knows the places the device was set at. */
@Implements(android.location.Geocoder::class)
class DeviceGeocoder {
    companion object {
        @JvmStatic val known = ArrayList<Address>()

        @JvmStatic @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        known.sortedBy { (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude) }
            .take(1)

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> = known.filter {
        listOfNotNull(it.featureName, it.locality, it.getAddressLine(0)).any { s -> s.contains(name.trim(), ignoreCase = true) }
    }.take(maxResults)
}

/** A phone's own tab host: Robolectric's stand-in for TabHost keeps tabs out of the TabWidget. */
@Implements(android.widget.TabHost::class)
class DeviceTabHost : org.robolectric.shadows.ShadowViewGroup()

/** A phone's own tab spec, whose indicator the real TabHost builds. */
@Implements(android.widget.TabHost.TabSpec::class)
class DeviceTabSpec

/** Background (io) work the app has scheduled and not yet finished, such as a request waiting for its answer. */
object IoWork : io.reactivex.Scheduler() {
    private val tasks = java.util.concurrent.ConcurrentLinkedQueue<io.reactivex.disposables.Disposable>()
    private val delegate: io.reactivex.Scheduler = io.reactivex.internal.schedulers.IoScheduler()

    fun watch() = io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler { IoWork }

    fun pending(): Boolean { tasks.removeIf { it.isDisposed }; return tasks.isNotEmpty() }

    override fun createWorker(): Worker {
        val worker = delegate.createWorker()
        return object : Worker() {
            override fun schedule(run: Runnable, delay: Long, unit: java.util.concurrent.TimeUnit): io.reactivex.disposables.Disposable =
                worker.schedule(run, delay, unit).also { tasks.add(it) }
            override fun dispose() = worker.dispose()
            override fun isDisposed() = worker.isDisposed
        }
    }
}
