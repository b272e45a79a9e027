/*
 * Base for the app's activities, holding shared setup, key shortcuts and window handling. onCreate
 * applies a stored display language before super.onCreate and registers backCallback. It then
 * restyles any action bar and, in debuggable builds, turns on StrictMode network logging and debug
 * flags. Key shortcuts and applyMaximumBrightness both key off modeName, which comes from the
 * concrete subclass. With immersive mode on, each focus change hides the system bars and sets
 * visibleBehindOverride, which requestVisibleBehind reads.
 */
package com.elrelia.component.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionBarContainer
import com.tssystems.photomate3.R
import filebrowser.DebugLog
import app.filebrowser.StorageUtils
import app.gallery.ErrorDialogQueue
import app.gallery.ViewHelper
import java.util.HashSet
import kotlin.math.abs

abstract class BaseActivity : f.h_2() {
    /**
     * Set by onWindowFocusChanged when immersive mode is on. Once it is true, requestVisibleBehind
     * answers true without asking the superclass.
     */
    var visibleBehindOverride = false

    init {
        (e.c as e4.w_2).h("androidx:appcompat", f.f_2(this))
        m(f.g(this))
    }

    /**
     * Registered in onCreate and toggled by onBackPressed around the default back handling.
     */
    val backCallback = androidx.fragment.app.c0_2(this)

    override fun onBackPressed() {
        // the callback stays disabled while the default back handling runs
        val callback = backCallback
        callback.a = false
        val listener = callback.c
        if (listener != null) {
            (listener as u9.a_2).invoke()
        }
        // The finally block sets the flag back to true and notifies the listener again, even if
        // super.onBackPressed throws, so the flag is never left false when this method ends.
        try {
            super.onBackPressed()
        } finally {
            callback.a = true
            val restoredListener = callback.c
            if (restoredListener != null) {
                (restoredListener as u9.a_2).invoke()
            }
        }
    }

    final override fun onContentChanged() {
        findViewById<View>(android.R.id.content)?.let {
            r0.g0_2.u(it, r1.g(8))
            r0.e0_2.c(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // For every activity that is not a Gallery2, Gallery2.onActivityCreate is called with this
        // activity. For a Gallery2, takeIf ends the chain.
        this.takeIf { it !is Gallery2 }?.apply {
            PreferenceManager.getDefaultSharedPreferences(this).let { prefs ->
                abs(System.currentTimeMillis() - prefs.getLong("dsagfdsgv78e2ndscvzan", 0))
            }
        }?.let { Gallery2.onActivityCreate(this) }

        // The language is applied only when the key exists, and it is applied before
        // super.onCreate, so the locale is set before anything the superclass's onCreate does.
        PreferenceManager.getDefaultSharedPreferences(this).apply {
            if (contains("displayLanguage")) {
                Preferences.setLocale(
                    this@BaseActivity,
                    getString(
                        "displayLanguage",
                        "en-US"
                    )
                )
            }
        }
        super.onCreate(savedInstanceState)

        n().a(this, backCallback)

        // Without an action bar this styling is skipped. Otherwise the bar's primary background is
        // set to colorPrimary_10.
        if (t() != null) {
            val container: ActionBarContainer = t().d
            r0.g0_2.s(container, 0.0f)
            val actionBar = t()
            val drawable = ColorDrawable(resources.getColor(R.color.colorPrimary_10))
            actionBar.d.setPrimaryBackground(drawable)
        }
        // Debuggable builds only. The new thread policy extends the current one with
        // network-access detection and a log penalty, so network use on this thread is logged.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                .detectNetwork()
                .penaltyLog()
                .build())
            StorageUtils.debugMode = true
            DebugLog.errorQueue = ErrorDialogQueue.INSTANCE
        }

    }

    final override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        if (menu is k.l_2)
            menu.s = true
        // The superclass result is discarded, and returning true lets the panel menu be shown in
        // every case.
        super.onCreatePanelMenu(featureId, menu)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // D, E and G work only in GalleryHost activities that are not already in the target mode.
        // For example, G pressed in a Gallery sees modeName "gallery" and falls through to super.
        // F1 opens the help URL from any activity.
        return if (this is GalleryHost && (keyCode == KeyEvent.KEYCODE_D && modeName != "develop")) {
            ViewHelper.startDevelopForResult(this, -1)
            ViewHelper.finishUnlessGallery(this)
            true
        } else if (this is GalleryHost && keyCode == KeyEvent.KEYCODE_E && modeName != "quickview") {
            ViewHelper.openQuickView(this)
            ViewHelper.finishUnlessGallery(this)
            true
        } else if (this is GalleryHost && keyCode == KeyEvent.KEYCODE_G && modeName != "gallery") {
            val intent = ViewHelper.createIntentWithFilters(this, Gallery::class.java)
            intent.putExtra("hideSidebar", true)
            startActivityForResult(intent, -1)
            ViewHelper.finishUnlessGallery(this)
            true
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.photoMateHelp))
                )
            )
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // With no pending callback the result is ignored. An empty grantResults, or any entry that
        // is not granted, cancels the callback: [GRANTED, DENIED] calls onCancelled, and only an
        // all-GRANTED array calls onGranted.
        Log.d("permissions", "onRequest")
        (ViewHelper.pendingCallback ?: return).let { callback ->
            if (grantResults.isEmpty())
                return callback.onCancelled()
            for (result in grantResults)
                if (result != PackageManager.PERMISSION_GRANTED)
                    return callback.onCancelled()
            callback.onGranted()
        }
    }

    override fun onResume() {
        super.onResume()
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            // Debuggable builds only. Posting to the main looper runs the task after onResume has
            // returned.
            Handler(Looper.getMainLooper()).post(androidx.activity.d_2(this, 22))
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        with(PreferenceManager.getDefaultSharedPreferences(this)) {
            // The flag is set before hideSystemBars, so it stays true even when hiding the bars
            // throws, because any Throwable is swallowed.
            when (getBoolean("immersiveMode", false)) {
                true -> {
                    try {
                        visibleBehindOverride = true
                        ViewHelper.hideSystemBars(this@BaseActivity)
                    } catch (re: Throwable) {
                    }
                }
                false -> {}
            }
        }
    }

    final override fun requestVisibleBehind(visible: Boolean): Boolean =
        if (visibleBehindOverride) true else super.requestVisibleBehind(visible)

    /**
     * Develop and CropActivity share "develop". Any other subclass gets "unknown", so every
     * GalleryHost shortcut applies to it.
     */
    val modeName: String
        get() = when {
            this is Develop || this is CropActivity -> "develop"
            this is Gallery -> "gallery"
            this is QuickView -> "quickview"
            this is diashow -> "diashow"
            else -> "unknown"
        }

    fun resetActionBar() {
        try {
            t().d(4, 4)
        } catch (ignored: Throwable) {
        }
    }

    fun applyMaximumBrightness() {
        // Reads the mode names stored under maximumBrightness, empty by default. If the set holds
        // modeName, for example {"develop"} in a CropActivity, screenBrightness is set to 1f.
        PreferenceManager.getDefaultSharedPreferences(this).getStringSet(
            "maximumBrightness",
            HashSet<String>()
        )!!.let { set ->
            if (modeName in set)
                try {
                    window.attributes.let { attr ->
                        attr.screenBrightness = 1f
                        // The attributes are assigned back so that the new brightness takes
                        // effect. Any Exception thrown here is swallowed.
                        window.attributes = attr
                    }
                } catch (illegalState: Exception) {
                }
        }
    }

}
