/*
 * Keeps one value in target, picked by an integer kind set at construction, and offers methods
 * that each cast target to the type they expect. For kind 16 the context constructor installs a
 * bundled SQLite lens database from assets when needed and leaves an open handle in target.
 * getLensModels, findCamera and findLens query that handle, and findLens calls findCamera first to
 * get the camera's model and mount. Kind 28 stores an intent that buildColorIntent adds theme
 * colours to before it checks Play services availability, and setProducts replaces target with a
 * value built from a product list.
 */
package app.holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue

import app.lens.MaskSettings
import availability.AvailabilityChecker
import billing.ProductEntry

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.internal.ads.ig0
import com.google.android.gms.internal.play_billing.zzbt
import com.elrelia.component.exif.Exif

import java.io.File
import java.io.FileOutputStream
import java.util.HashSet

class ClipboardHolder {
    val kind: Int
    /**
     * Mutable payload whose runtime type depends on kind and on which method last set it; it stays
     * null when a constructor stores nothing.
     */
    var target: Any? = null



    constructor(context: Context, kind: Int) {
        this.kind = kind
        // Only kind 16 does any work here; for every other kind target stays null.
        when (kind) {
            16 -> {
                // copies the bundled lens database when it is missing, broken or from another app build
                val db: File = context.getDatabasePath("lensfun.db")
                try {
                    val settings = PreferenceManager.getDefaultSharedPreferences(context)
                    var installApk = false
                    val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // Version code joined to the last update time, e.g. "57:123456"; a new build
                    // or reinstall changes it and so forces a fresh copy.
                    val checkStr = info.versionCode.toString() + ":" + info.lastUpdateTime
                    // A matching stored key means the file was copied for this build, so it is
                    // only probed rather than replaced.
                    if (checkStr == settings.getString("lensfunInstallKey", null)) {
                        try {
                            // Opening and querying the lenses table fails on a missing or broken
                            // file, which sets installApk; the probe handle is closed at once, and
                            // target is reassigned after the install step.
                            val db2 = context.openOrCreateDatabase("lensfun.db", SQLiteDatabase.OPEN_READWRITE, null)
                            this.target = db2
                            db2.rawQuery("SELECT names FROM lenses LIMIT 1", null).close()
                            db2.close()
                        } catch (e: Throwable) {

                            e.printStackTrace()
                            installApk = true
                        }


                    } else {
                        // No stored key, or a key from another build, always leads to a copy.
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
                            // read returns -1 at end of stream, so the loop stops on any
                            // non-positive length and copies the asset in 4096-byte chunks.
                            while (true) {
                                val length = inStream.read(buffer)
                                if (length <= 0) break
                                outStream.write(buffer, 0, length)
                            }
                            //Close the streams
                            inStream.close()
                            outStream.close()
                            // The key is written only after a full copy, so a failed copy is tried
                            // again on the next construction; commit writes synchronously.
                            val editors = settings.edit()
                            editors.putInt("lensfunversion", info.versionCode)
                            editors.putString("lensfunInstallKey", checkStr)
                            editors.commit()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                } catch (E: Exception) {

                }

                // This handle is the one later methods cast target to, and it is opened whatever
                // the outcome of the copy step.
                this.target = context.openOrCreateDatabase("lensfun.db", 0, null)

            }
        }

    }

    /**
     * Wraps a value the caller already has, with no checks on its type.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 28 holds the place picker intent for buildColorIntent.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            28 -> {
                val intent = Intent("com.google.android.gms.location.places.ui.PICK_PLACE")
                intent.setPackage("com.google.android.gms")
                intent.putExtra("gmscore_client_jar_version", AvailabilityChecker.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                this.target = intent
            }
        }
    }

    /**
     * Only kind is set, so target stays null.
     */
    constructor(kind: Int, b: Boolean) {
        this.kind = kind
    }


    @Throws(GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    fun buildColorIntent(activity: Activity): Intent {
        // Needs a holder whose target is an Intent, such as one built with kind 28.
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
        // Extras already on the intent win, so a caller can override a theme colour by setting it
        // first.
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



        val availability = AvailabilityChecker.INSTANCE
        // A status of 0 counts as available and the intent is returned; any other value is an
        // error code.
        val i: Int = availability.isGooglePlayServicesAvailable(activity, 12451000)
        if (i != 0) {
            val resolution: Intent? = availability.getErrorResolutionIntent(activity, i, "e")
            Log.e("GooglePlayServicesUtil", "GooglePlayServices not available due to error $i")
            // Without a resolution intent the error is reported as not available; with one it is
            // thrown as repairable, carrying that intent.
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

    fun setProducts(list: List<ProductEntry>?) {
        // Null or empty input is reported through y_2.y and leaves target unchanged.
        if (list == null || list.isEmpty()) {
            androidx.fragment.app.y_2.y("Product list cannot be empty.")
            return
        }
        // play pass subscriptions may be mixed with any other product type
        val productTypes = HashSet<String?>()
        // Play pass entries are left out of the type set, so ["inapp", "play_pass_subs", "inapp"]
        // gives {inapp} and is accepted, and a list of only play pass entries gives an empty set.
        for (prod in list) {
            if ("play_pass_subs" != prod.productType) {
                productTypes.add(prod.productType)
            }
        }
        if (productTypes.size <= 1) {
            this.target = zzbt.zzj(list)
            return
        }
        // Two or more other types, e.g. "inapp" and "subs", are rejected and target is kept.
        androidx.fragment.app.y_2.y("All products should be of the same product type.")
    }

    fun getLensModels(): Array<String?>? {
        val db = (this.target as SQLiteDatabase)
        // Models are distinct and sorted case-insensitively, so "canon" and "Canon" sort together.
        val cursor: Cursor =
            db.rawQuery("SELECT DISTINCT model FROM lenses ORDER BY UPPER(model)", null)
        if (cursor.moveToFirst()) {
            // The array is sized from the row count before it is filled, so every slot is set.
            val results = arrayOfNulls<String>(cursor.count)
            var count = 0
            do {
                results[count++] = cursor.getString(0)
            } while (cursor.moveToNext())
            cursor.close()
            return results
        }
        cursor.close()
        // An empty table yields null rather than an empty array.
        return null
    }


    fun findCamera(exif: Exif): ig0? {
        val makeClean = exif.getMakeClean()
        val modelOnly = exif.getModelOnly()
        var cam: ig0? = null
        // Both the cleaned make and the model must be non-empty, or no query runs and null is
        // returned.
        if (makeClean.length >= 1 && modelOnly.length >= 1) {
            // Only the first word of the make is used, so "NIKON CORPORATION" becomes "NIKON".
            val make = makeClean.split(" ")[0]
            Log.d("lens", "searching cam $make, $modelOnly")
            val db = this.target as SQLiteDatabase
            // Both terms are wrapped in % for substring LIKE matching, which can return several
            // cameras.
            val camSearch = arrayOf(
                "%$make%",
                "%$modelOnly%"
            )
            val cursor: Cursor = db.rawQuery(
                "SELECT make,model,mount,cropfactor FROM cameras WHERE make LIKE ? AND model LIKE ?",
                camSearch
            )
            val fullName = "$make $modelOnly"
            if (cursor.moveToFirst()) {
                // keep the camera whose name is closest to the exif name
                var bestDistance = Int.MAX_VALUE
                do {
                    val distance = MaskSettings.distance(fullName, cursor.getString(0) + " " + cursor.getString(1))
                    // The strict comparison keeps the earliest row among equal distances.
                    if (distance < bestDistance) {
                        val mount = cursor.getString(2)
                        val cropFactor = cursor.getFloat(3)
                        val found = ig0()
                        // The stored model is the one from the exif, not the database's spelling.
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
        // With no preferred lens the exif lens model is used, and the make narrows the search only
        // when that model was guessed.
        if (preferedLens == null) {
            preferedLens = exif.getLensModel()
            if (exif.getLensModelGuessed())
                make = exif.getMakeClean()
        }

        // a known prefix directly followed by a digit becomes a wildcard
        for (i_int in 0 until 3) {
            val m_str = MaskSettings.lensPrefixes[i_int]
            if (preferedLens.startsWith(m_str)) {
                if (preferedLens.length > m_str.length && preferedLens[m_str.length] >= '0' && preferedLens[m_str.length] <= '9') {
                    model = m_str + "%" + preferedLens.substring(m_str.length)
                    break
                }
            }
        }
        if (model == "")
            // EF-S is tested before EF because it also starts with EF: "EF-S18-55mm" gives
            // "18-55mm" and "EF50mm" gives "50mm".
            if (preferedLens.startsWith("EF-S")) {
                model = preferedLens.substring(4)
            }

            else if (preferedLens.startsWith("EF"))
                model = preferedLens.substring(2)
            else
                model = preferedLens

        // Without a matching camera there is no mount to filter by, so null is returned.
        val cam: ig0 = findCamera(exif) ?: return null

        var lens: MaskSettings? = null


        // A blank model is treated as a fixed-lens camera, and the search switches to the camera's
        // own model followed by "%compatibles".
        val compactCam = model.trim() == ""
        if (compactCam)
            model = (cam.b as String) + "%compatibles"
        // "18-55mm F3.5" becomes "18-55mm F%3.5", so text between F and the aperture, such as "/",
        // still matches.
        model = model.replace(" F", " F%")
        var lensSearch = arrayOf(
            "%$model%"
        )
        var makeWhere = ""
        if (make != "") {
            lensSearch = arrayOf("%$model%",
                "%$make%")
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
            // More than one lens on the mount returns null, so only a single lens on that mount is
            // accepted.
            if (lensesCursor.count > 1) {
                lensesCursor.close()
                return null
            }
        } else {
            // only lenses of the camera's mount fit it (ClickDispatcher kind 4: "lens not compatible")
            lensesCursor = db.rawQuery(
                "SELECT model,xml FROM lenses WHERE mount LIKE ? AND model LIKE ?" + makeWhere,
                arrayOf(cam.c as String) + lensSearch
            )
            // If nothing matches by model, the search is repeated against the names column, and a
            // known make is matched against the xml column.
            if (lensesCursor.count == 0) {
                lensesCursor.close()

                val lensSearchModel = if (make != "") arrayOf("%$model%", "%$make%") else arrayOf("%$model%")
                lensesCursor = db.rawQuery(
                    "SELECT model,xml FROM lenses WHERE mount LIKE ? AND names LIKE ?" + if (make != "") " AND xml LIKE ?" else "",
                    arrayOf(cam.c as String) + lensSearchModel
                )
                Log.d("lens", "matched by another of its names: " + lensesCursor.count)
            }


        }

        // Models and their xml are collected into parallel arrays in row order, so equal indexes
        // describe the same lens.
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
                // A failure while building MaskSettings is printed and null is returned.
                lens = MaskSettings(model, mdls, lsxml, cam, compactCam)
            } catch (e: Exception) {
                e.printStackTrace()

            }

        } else {
            lensesCursor.close()
        }

        return lens

    }
}
