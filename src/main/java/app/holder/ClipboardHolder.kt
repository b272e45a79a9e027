package app.holder

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.activity.result.c_2
import androidx.emoji2.text.o_2
import androidx.emoji2.text.v_2
import androidx.fragment.app.h0_2
import androidx.fragment.app.k0_2
import androidx.fragment.app.t_2
import androidx.viewpager2.widget.ViewPager2

import accessibility.ViewAction
import ads.AdsRuntime
import app.misc.MiscCallbacks
import app.lens.MaskSettings
import app.lens.NumberFormatter
import appcontext.ContextHolder
import billing.ProductEntry
import callback.UnaryCallback
import consent.BundleWrapper
import delegate.WindowDelegate
import fab.ButtonSize
import insets.WindowInsets2
import mediation.AdEventListener
import menu.MenuBuilder
import menu.MenuController
import menu.MenuEntry
import menu.MenuItemData
import menu.MenuPresenterCallback
import padding.Insets
import playservices.PlayServicesAvailability
import playservices.PlayServicesVersion
import provider.InstanceProvider
import scroll.ScrollListener
import source.ValueSource
import textview.TextViewHelper
import widget.InsetsListener
import widget.SettingsHost

import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.internal.ads.ig0
import com.google.android.gms.internal.ads.jr
import com.google.android.gms.internal.ads.km0
import com.google.android.gms.internal.ads.pn
import com.google.android.gms.internal.ads.vj
import com.google.android.gms.internal.ads.yr
import com.google.android.gms.internal.consent_sdk.c0_2
import com.google.android.gms.internal.consent_sdk.r_2
import com.google.android.gms.internal.consent_sdk.u_2
import com.google.android.gms.internal.mlkit_common.m_2
import com.google.android.gms.internal.mlkit_vision_common.b0_2
import com.google.android.gms.internal.play_billing.zzbt
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.elrelia.component.exif.Exif

import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONException

/**
 * Behaviour depends on kind and on the object held in target. Each method casts target to the type
 * its matching constructor stored, so calling a method on an instance built for another kind fails
 * with ClassCastException.
 */
class ClipboardHolder :
    c_2,
    ScrollListener, km0, c0_2, yr, ViewAction,
    MenuPresenterCallback,
    ButtonSize,
    SettingsHost, InsetsListener, InstanceProvider, ValueSource {
    val kind: Int
    var target: Any? = null



    companion object {
        @JvmField
        var instance: ClipboardHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ClipboardHolder {
            // The application context is kept so the singleton does not hold an Activity. The
            // first call builds kind 0, which takes the preferences branch. Later calls return the
            // same instance whatever context is passed.
            val context_ = context.applicationContext
            synchronized(ClipboardHolder::class.java) {
                return instance ?: ClipboardHolder(context_, 0).also { instance = it }
            }
        }
    }



    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> {
                // copies the bundled lens database when it is missing, broken or from another app build
                val db: File = context.getDatabasePath("lensfun.db")
                try {
                    val settings = PreferenceManager.getDefaultSharedPreferences(context)
                    var installApk = false
                    val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // The key changes on every reinstall or update, even when versionCode stays
                    // the same. For example, versionCode 42 and lastUpdateTime 1000 give
                    // "42:1000".
                    val checkStr = info.versionCode.toString() + ":" + info.lastUpdateTime
                    if (checkStr == settings.getString("lensfunInstallKey", null)) {
                        try {
                            val db2 = context.openOrCreateDatabase("lensfun.db", SQLiteDatabase.OPEN_READWRITE, null)
                            this.target = db2
                            // This probe must read the names column of lenses, so a copy that
                            // exists but lacks that table or column forces a fresh copy.
                            db2.rawQuery("SELECT names FROM lenses LIMIT 1", null).close()
                            db2.close()
                        } catch (e: Throwable) {

                            e.printStackTrace()
                            installApk = true
                        }


                    } else {
                        installApk = true
                    }

                    if (installApk)
                        try {
                            Log.d("lensfun", "copying db version ${info.versionCode}")
                            val inStream = context.assets.open("lensfun.db")

                            //Open the empty db as the output stream
                            val outStream = FileOutputStream(db)

                            //transfer bytes from the inputfile to the outputfile
                            val buffer = ByteArray(4096)
                            while (true) {
                                val length = inStream.read(buffer)
                                if (length <= 0) break
                                outStream.write(buffer, 0, length)
                            }
                            //Close the streams
                            inStream.close()
                            outStream.close()
                            // The key is written only after the whole copy has finished, so an
                            // interrupted copy is repeated on the next start. commit() writes
                            // synchronously before the database is opened below.
                            val editors = settings.edit()
                            editors.putInt("lensfunversion", info.versionCode)
                            editors.putString("lensfunInstallKey", checkStr)
                            editors.commit()
                        } catch (e: Exception) {
                            // A failed copy is only logged; the open below still runs and creates
                            // an empty file if none exists.
                            e.printStackTrace()
                        }
                } catch (E: Exception) {

                }

                // This replaces the handle stored during the probe, so the closed probe handle is
                // never left in target.
                this.target = context.openOrCreateDatabase("lensfun.db", 0, null)

            }
            else -> {

                val prefsStore = PrefsStore.getInstance(context)
                this.target = prefsStore
                prefsStore.load()
                // Stored sign-in options are looked up only when a default account name is
                // recorded.
                val oldAcc: String? = prefsStore.getString("defaultGoogleSignInAccount")
                if (!TextUtils.isEmpty(oldAcc)) {
                    val oldOpts = prefsStore.getString(PrefsStore.keyFor("googleSignInOptions", oldAcc))
                    if (oldOpts != null) {
                        try {
                            GoogleSignInOptions.c(oldOpts)
                        } catch (e2: JSONException) {
                        }
                    }
                }
            }
        }

    }

    constructor(adapter: AbstractAdViewAdapter, listener: AdEventListener) {
        this.kind = 4
        this.target = listener
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 25 holds a HashMap for putAllBoxed, kind 28 holds an intent for buildColorIntent, and
     * any other kind holds a ConcurrentHashMap.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            25 -> this.target = HashMap<Any, Any>()
            28 -> {
                val intent = Intent("com.google.android.gms.location.places.ui.PICK_PLACE")
                // The intent is limited to the Play services package, so only that package can
                // resolve it.
                intent.setPackage("com.google.android.gms")
                intent.putExtra("gmscore_client_jar_version", PlayServicesVersion.versionCode)
                this.target = intent
            }
            else -> {
                this.target = ConcurrentHashMap<Any, Any>()
                AtomicInteger(0)
            }
        }
    }

    /**
     * target stays null for this kind.
     */
    constructor(kind: Int, b: Boolean) {
        this.kind = kind
    }

    constructor(v: TextView) {
        this.kind = 18
        this.target = TextViewHelper(v)
    }

    constructor(field: Field) {
        this.kind = 8
        this.target = field
        // Making the field accessible lets later reflective reads reach non-public fields.
        field.setAccessible(true)
    }

    override fun onPageScrollStateChanged(i: Int) {
    }

    override fun updateMenu(menu: MenuBuilder, closing: Boolean) {
        (this.target as WindowDelegate).closeMenu(menu)
    }

    override fun getHorizontalOffset(): Int {
        return (this.target as ExtendedFloatingActionButton).U3
    }

    override fun advancePager(v: View): Boolean {
        val view: ViewPager2 = v as ViewPager2
        // The next index comes from the view passed in, but the pager held by target is the one
        // moved. It returns true either way.
        val _nextItem = view.currentItem + 1

        val viewPager2: ViewPager2 = (this.target as pn).d as ViewPager2
        if (viewPager2.x2) {
            viewPager2.c(_nextItem)
        }
        return true
    }

    override fun get(): Any {
        val context = (this.target as ContextHolder).value as Context
        return v_2(context, 26, m_2(), MiscCallbacks())

    }

    override fun postNextMenuItem(oldMenu: MenuBuilder, newMenuItem: MenuItemData) {
        val handler: Handler = (this.target as MenuController).handler
        val nextEntry: MenuEntry?
        var index: Int = -1
        // Every pending callback is dropped before a new one is posted, so at most one callback
        // from here is pending at a time.
        handler.removeCallbacksAndMessages(null)
        val size: Int = (this.target as MenuController).entries.size
        var i: Int = 0
        while (true) {
            if (i >= size) {
                break
            }
            // Entries are matched by identity, not equals. If oldMenu is not in the list, nothing
            // is posted.
            if (oldMenu === ((this.target as MenuController).entries.get(i) as MenuEntry).menu) {
                index = i

                break

            }
            i++
        }

        when (index) {
            -1 -> {
                return
            }
            else -> {

                val index_ = index + 1
                if (index_ < (this.target as MenuController).entries.size) {
                    // nextEntry is null when oldMenu is the last entry.
                    nextEntry = (this.target as MenuController).entries.get(index_) as MenuEntry
                } else {
                    nextEntry = null
                }
                // Posting with oldMenu as the token lets cancelPendingCallbacks remove exactly
                // this callback. The 200 ms delay leaves time for that cancel to happen first.
                handler.postAtTime(
                    com.google.android.gms.ads.nonagon.signalgeneration.b_2(this, nextEntry, newMenuItem, oldMenu, 8, false),
                    oldMenu,
                    SystemClock.uptimeMillis() + 200
                )
            }
        }
    }

    /**
     * Only callbacks posted with oldMenu as their token are removed.
     */
    override fun cancelPendingCallbacks(oldMenu: MenuBuilder, newMenuItem: MenuItem) {
        (this.target as MenuController).handler.removeCallbacksAndMessages(oldMenu)
    }

    override fun f(o: Any?) {
        // Launch records are taken oldest first, so each result goes to the fragment that started
        // the earliest pending request. A fragment that is no longer known gets no result, only a
        // log line.
        val result = o as androidx.activity.result.b_2
        (this.target as k0_2).C.pollFirst()?.let { polled ->
            val launchedFragmentInfo = polled as h0_2
            val who = launchedFragmentInfo.a
            val requestCode = launchedFragmentInfo.b
            val fragment: t_2? = (target as k0_2).c.f(who)
            if (fragment != null) {
                fragment.t(
                    requestCode,
                    result.a,
                    result.b)
            } else {
                Log.w(
                    "FragmentManager",
                    "Activity result delivered for unknown Fragment $who"
                )
            }
        } ?: run {
            Log.w(
                "FragmentManager",
                "No Activities were started for result for $this"
            )
        }
    }

    override fun onMenuOpened(menu: MenuBuilder): Boolean {
        val window_callback: Window.Callback? = (this.target as WindowDelegate).window.getCallback()
        // 108 is the feature id of the support action bar
        window_callback?.onMenuOpened(108, menu)
        return true
    }

    override fun m(z: Boolean) {
        val listener: jr? = (target as com.google.android.gms.ads.internal.overlay.b_2).d
        listener?.N()
    }

    override fun onPageSelected(i: Int) {
    }

    override fun j(o: Any?) {
        vj.o("Initialized webview successfully for SDKCore.")
    }

    override fun onPageScrolled(i: Int, f: Float) {
    }

    override fun getHeight(): Int {
        return (this.target as ExtendedFloatingActionButton).getMeasuredHeight()
    }


    override fun getMarginStart(): Int {
        return (this.target as ExtendedFloatingActionButton).T3
    }

    override fun p(t: Throwable) {

        AdsRuntime.instance.errorReporter.report("SignalGeneratorImpl.initializeWebViewForSignalCollection", t)
        // t.message may be null, in which case the reason is recorded as null.
        val generator = this.target as com.google.android.gms.ads.nonagon.signalgeneration.c_2
        b0_2.b(generator.x, generator.f, "sgf", Pair("sgf_reason", t.message))
        vj.t("Failed to initialize webview for loading SDKCore. ", t)

    }

    override fun getWidth(): Int {
        // For example, measured width 200, padding 16 and 16, T3 8 and U3 8 give 184.
        return (this.target as ExtendedFloatingActionButton).getMeasuredWidth() - (this.target as ExtendedFloatingActionButton).getPaddingStart() - (this.target as ExtendedFloatingActionButton).getPaddingEnd() + (this.target as ExtendedFloatingActionButton).T3 + (this.target as ExtendedFloatingActionButton).U3
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams? {
        // -2 is WRAP_CONTENT in both directions.
        return ViewGroup.LayoutParams(-2, -2)
    }



    @Throws(GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    fun buildColorIntent(activity: Activity): Intent {
        val intent = (this.target as Intent)
        val theme: Resources.Theme = activity.getTheme()
        val tv1 = TypedValue()
        val tv2 = TypedValue()
        var colorsFound: Boolean
        colorsFound = theme.resolveAttribute(
            android.R.attr.colorPrimary,
            tv1,
            true
        )
        // Colors the caller already put on the intent are kept. Because the intent is the one
        // stored in target, extras added here stay for later calls.
        if (colorsFound && !intent.hasExtra("primary_color")) {
            intent.putExtra("primary_color", tv1.data)
        }
        colorsFound = theme.resolveAttribute(
            android.R.attr.colorPrimaryDark,
            tv2,
            true
        )
        if (colorsFound && !intent.hasExtra("primary_color_dark")) {
            intent.putExtra("primary_color_dark", tv2.data)
        }



        val availability = PlayServicesAvailability.instance
        val i: Int = availability.checkAvailability(activity, 12451000)
        // Zero means Play services are available. Otherwise a repairable exception is thrown when
        // a resolution intent exists, and a not-available exception when it does not.
        if (i != 0) {
            val resolution: Intent? = availability.getErrorResolutionIntent(i, activity, "e")
            Log.e("GooglePlayServicesUtil", "GooglePlayServices not available due to error $i")
            if (resolution == null) {
                throw GooglePlayServicesNotAvailableException(i)
            }
            throw GooglePlayServicesRepairableException(
                i,
                "Google Play Services not available",
                resolution
            )
        }
        return intent
    }

    /**
     * The Consumer interface is loaded through the ClassLoader held in target, so the proxy
     * implements the same interface type the component's methods are looked up with.
     */
    fun addWindowLayoutListener(
        component: Any,
        clazz: kotlin.jvm.internal.b_2,
        activity: Activity,
        callback: UnaryCallback): androidx.window.core.e_2 {
        val proxyFunction = androidx.window.core.d_2(clazz, callback)
        val cl = target as ClassLoader
        val proxyClass = cl.loadClass("java.util.function.Consumer")
        val proxiedConsumer = Proxy.newProxyInstance(
            cl, arrayOf(proxyClass), proxyFunction
        )
        val addMethod = component.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, cl.loadClass("java.util.function.Consumer"))
        addMethod.invoke(component, activity, proxiedConsumer)

        val removeMethod: Method = component.javaClass.getMethod("removeWindowLayoutInfoListener", cl.loadClass("java.util.function.Consumer"))
        // The returned handle keeps the very proxy that was registered, because removal needs that
        // same object.
        return androidx.window.core.e_2(removeMethod, component, proxiedConsumer)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets2, padding: Insets): WindowInsets2 {

        var padBottomChanged: Boolean = false

        (this.target as BottomAppBar).apply {
            if (h4) {
                n4 = insets.bottomInset()
            }
            var paddingChanged: kotlin.Boolean = false
            if (i4) {
                paddingChanged = p4 != insets.rightInset()
                p4 = insets.rightInset()

            }
            if (j4) {
                padBottomChanged = o4 != insets.leftInset()
                o4 = insets.leftInset()
            }
            // When either stored inset changes, Y3 and X3 are cancelled before G() and F() run
            // again.
            if (paddingChanged || padBottomChanged) {
                Y3?.cancel()
                X3?.cancel()
                G()
                F()
            }
        }
        // The insets are returned unchanged, so they still reach other listeners.
        return insets


    }

    /**
     * Primitive arrays are stored as boxed arrays; for example, an IntArray of 1, 2 is stored as
     * an Array<Int> of 1, 2. Null values are stored as null.
     */
    fun putAllBoxed(items: HashMap<String, Any?>) {
        for (item in items) {
            val key = item.key
            val value = item.value
            if (value == null) {
                (target as HashMap<String, Any?>)[key] = null
                continue
            }
            val valueClass: Class<*> = value.javaClass
            if (valueClass == Boolean::class.javaObjectType || valueClass == Byte::class.javaObjectType || valueClass == Int::class.javaObjectType || valueClass == Long::class.javaObjectType || valueClass == Float::class.javaObjectType || valueClass == Double::class.javaObjectType || valueClass == String::class.java || valueClass == Array<Boolean>::class.java || valueClass == Array<Byte>::class.java || valueClass == Array<Int>::class.java || valueClass == Array<Long>::class.java || valueClass == Array<Float>::class.java || valueClass == Array<Double>::class.java || valueClass == Array<String>::class.java) {
                (target as HashMap<String, Any?>)[key] = value
            } else if (valueClass == BooleanArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as BooleanArray).toTypedArray()
            } else if (valueClass == ByteArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as ByteArray).toTypedArray()
            } else if (valueClass == IntArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as IntArray).toTypedArray()
            } else if (valueClass == LongArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as LongArray).toTypedArray()
            } else if (valueClass == FloatArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as FloatArray).toTypedArray()
            } else if (valueClass == DoubleArray::class.java) {
                (target as HashMap<String, Any?>)[key] = (value as DoubleArray).toTypedArray()
            } else {
                // This stops at the first unsupported value. Entries already copied stay in
                // target, and because HashMap order is unspecified, which entries those are is not
                // fixed.
                jcifs.util.a_2.i("Key ", key, " has invalid type ", valueClass)
                return
            }
        }
    }

    fun setProducts(list: List<ProductEntry>?) {
        if (list == null || list.isEmpty()) {
            androidx.fragment.app.y_2.y("Product list cannot be empty.")
            return
        }
        // play pass subscriptions may be mixed with any other product type
        val productTypes = HashSet<String?>()
        for (prod in list) {
            if ("play_pass_subs" != prod.productType) {
                productTypes.add(prod.productType)
            }
        }
        // Types are counted without play_pass_subs. So "inapp" plus "play_pass_subs" is accepted,
        // but "inapp" plus "subs" is rejected. target changes only when the list is accepted.
        if (productTypes.size <= 1) {
            this.target = zzbt.zzj(list)
            return
        }
        androidx.fragment.app.y_2.y("All products should be of the same product type.")
    }

    fun getLensModels(): Array<String?>? {
        val db = (this.target as SQLiteDatabase)
        val cursor: Cursor =
            db.rawQuery("SELECT DISTINCT model FROM lenses ORDER BY UPPER(model)", null)
        // If there are no rows, this returns null rather than an empty array. Models are distinct
        // and sorted without regard to case.
        if (cursor.moveToFirst()) {
            val results = arrayOfNulls<String>(cursor.count)
            var count = 0
            do {
                results[count++] = cursor.getString(0)
            } while (cursor.moveToNext())
            cursor.close()
            return results
        }
        cursor.close()
        return null
    }


    fun findCamera(exif: Exif): ig0? {
        val makeClean = exif.getMakeClean()
        val modelOnly = exif.getModelOnly()
        var cam: ig0? = null
        // Both make and model must be non-empty; otherwise null is returned without a query.
        if (makeClean.length >= 1 && modelOnly.length >= 1) {
            // Only the first word of the make is searched; for example, "NIKON CORPORATION"
            // becomes "NIKON".
            val make = makeClean.split(" ")[0]
            Log.d("lens", "searching cam $make, $modelOnly")
            val db = this.target as SQLiteDatabase
            val camSearch = arrayOf(
                NumberFormatter.concat("%", make, "%"),
                NumberFormatter.concat("%", modelOnly, "%")
            )
            val cursor: Cursor = db.rawQuery(
                "SELECT make,model,mount,cropfactor FROM cameras WHERE make LIKE ? AND model LIKE ?",
                camSearch
            )
            val fullName = org.bouncycastle.jcajce.provider.symmetric.a_2.e(make, " ", modelOnly)
            if (cursor.moveToFirst()) {
                // keep the camera whose name is closest to the exif name
                var bestDistance = Int.MAX_VALUE
                do {
                    val distance = MaskSettings.distance(fullName, cursor.getString(0) + " " + cursor.getString(1))
                    // Only a strictly smaller distance replaces the current pick, so on a tie the
                    // earlier row wins.
                    if (distance < bestDistance) {
                        val mount = cursor.getString(2)
                        val cropFactor = cursor.getFloat(3)
                        val found = ig0()
                        // The returned camera keeps the exif model name, not the model stored in
                        // the database.
                        found.b = modelOnly
                        found.c = mount
                        found.a = cropFactor
                        cam = found
                        bestDistance = distance
                    }
                } while (cursor.moveToNext())
                Log.d("lens", "camera " + (cam!!.b as String))
                cursor.close()
                return cam
            }
            cursor.close()
        }
        return null
    }


    fun findLens(exif: Exif, preferedLens: String?): MaskSettings? {
        var preferedLens = preferedLens
        val db = this.target as SQLiteDatabase

        var make = ""
        var model = ""
        if (preferedLens == null) {
            preferedLens = exif.getLensModel()
            // The make filter is used only when the exif lens name was guessed.
            if (exif.getLensModelGuessed())
                make = exif.getMakeClean()
        }

        // a known prefix directly followed by a digit becomes a wildcard
        for (i_int in 0 until 3) {
            val m_str = MaskSettings.lensPrefixes[i_int]
            if (preferedLens.startsWith(m_str)) {
                if (preferedLens.length > m_str.length && preferedLens[m_str.length] >= '0' && preferedLens[m_str.length] <= '9') {
                    model = org.bouncycastle.jcajce.provider.symmetric.a_2.k(m_str, "%").append(preferedLens.substring(m_str.length))
                        .toString()
                    break
                }
            }
        }
        if (model == "")
            // EF-S is tested before EF because "EF-S..." also starts with "EF". For example,
            // "EF-S18-55mm" becomes "18-55mm".
            if (preferedLens.startsWith("EF-S")) {
                model = preferedLens.substring(4)
            }

            else if (preferedLens.startsWith("EF"))
                model = preferedLens.substring(2)
            else
                model = preferedLens

        // Without a known camera, no lens query runs.
        val cam: ig0 = findCamera(exif) ?: return null

        var lens: MaskSettings? = null


        // A blank model is treated as a fixed-lens camera and searched as the camera's model
        // followed by "%compatibles".
        val compactCam = model.trim() == ""
        if (compactCam)
            model = (cam.b as String) + "%compatibles"
        // SQLite LIKE ignores ASCII case, so "18-55mm F3.5" becomes "18-55mm F%3.5" and can match
        // "18-55mm f/3.5".
        model = model.replace(" F", " F%")
        var lensSearch = arrayOf(
            NumberFormatter.concat(
                "%",
                model,
                "%"
            )
        )
        var makeWhere = ""
        if (make != "") {
            lensSearch = arrayOf(NumberFormatter.concat("%", model, "%"),
                NumberFormatter.concat("%", make, "%"))
            makeWhere = " AND model LIKE ?"
        }
        Log.d("lens", "is fixed lens $compactCam")
        var lensesCursor: Cursor
        if (compactCam) {
            lensesCursor = db.rawQuery(
                "SELECT model,xml FROM lenses WHERE mount LIKE ?",
                arrayOf(cam.c as String)
            )
            Log.d("compact cam lens", "found " + lensesCursor.count + " models")
            // For a fixed-lens camera, the result is only usable when the mount gives at most one
            // lens; more than one returns null.
            if (lensesCursor.count > 1) {
                lensesCursor.close()
                return null
            }
        } else {
            lensesCursor = db.rawQuery(
                "SELECT model,xml FROM lenses WHERE model LIKE ?" + makeWhere,
                lensSearch
            )
            // When no model matches, the search is repeated against the names column. The make is
            // then matched against the xml column instead.
            if (lensesCursor.count == 0) {
                lensesCursor.close()

                val lensSearchModel = if (make != "") arrayOf(NumberFormatter.concat("%", model, "%"), NumberFormatter.concat(
                    "%",
                    make,
                    "%"
                )) else arrayOf(NumberFormatter.concat(
                    "%",
                    model,
                    "%"
                ))
                lensesCursor = db.rawQuery(
                    "SELECT model,xml FROM lenses WHERE names LIKE ?" + if (make != "") " AND xml LIKE ?" else "",
                    lensSearchModel
                )
                Log.d("lens", "matched by another of its names: " + lensesCursor.count)
            }


        }

        if (lensesCursor.moveToFirst()) {
            val mdls: Array<String?> = arrayOfNulls<String>(lensesCursor.count)
            val lsxml: Array<String?> = arrayOfNulls<String>(lensesCursor.count)
            var count = 0
            do {
                mdls.set(count, lensesCursor.getString(0))
                lsxml.set(count++, lensesCursor.getString(1))

            } while (lensesCursor.moveToNext())
            lensesCursor.close()

            try {
                // Every matching model and its xml are passed on together. A failure while
                // building the result is logged, and null is returned.
                lens = MaskSettings(model, mdls, lsxml, cam, compactCam)
            } catch (e: Exception) {
                e.printStackTrace()

            }

        } else {
            lensesCursor.close()
        }

        return lens

    }

    @Synchronized
    fun clearPreferences() {
        val prefsStore = this.target as PrefsStore
        val lock: ReentrantLock = prefsStore.lock
        lock.lock()
        try {
            // The store's lock is held so that clearing does not interleave with its other users.
            // apply() clears the in-memory values at once and writes to disk later.
            prefsStore.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    override fun zzb(): Any {
        when (kind) {
            6 -> {
                // Kind 6 builds from the application held by target; every other kind builds from
                // a bundle with defaults.
                val application = (this.target as o_2).b as Application
                return com.google.android.gms.internal.consent_sdk.d_2(application)
            }
            else -> {
                val bundle = this.target as BundleWrapper
                val defaults: u_2 = com.google.android.gms.internal.consent_sdk.v_2.b
                r_2.c(defaults)
                return com.google.android.gms.internal.consent_sdk.i_2(bundle, defaults)
            }
        }
    }

}
