/*
 * Handles dialog clicks for several screens by switching on the integer kind given at construction
 * and casting target and payload to the types that branch expects, so a wrong pairing fails with a
 * ClassCastException. The which index from the dialog picks an entry from the payload array or
 * list in the branches that use it. Some branches act directly, such as clipboard copies,
 * preference writes and database inserts. Others hand work to helper objects, such as task
 * runnables, billing clients and dialogs. The billing branches share state through counters and
 * lists that are handed to callbacks.
 */
package com.elrelia.component.activity

import alert.AlertParams
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.google.android.gms.internal.ads.pn
import com.google.android.gms.internal.play_billing.zzbt
import com.elrelia.component.persistence.ExportPreference
import com.elrelia.component.persistence.LibraryKey
import com.elrelia.component.persistence.PhotoDatabase
import com.tssystems.photomate3.R
import app.crop.XmpSidecar
import dialog.DialogBuilder
import app.filebrowser.ExtendedFile
import app.filebrowser.StorageVolume
import app.gallery.Cancelable
import app.gallery.ViewHelper
import pairing.PairingStore
import security.KeyAliases
import billing.ProductEntry
import store.StoreClient
import store.StoreProduct
import app.holder.ClipboardHolder
import transfer.PcTransferItem
import app.work.TaskRunnable
import app.view.DecodeResult
import export.SizeLimitDialog
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Dialog click listener shared by several screens; [kind] selects the action and
 * [target] and [payload] carry the objects it works on. Kind 9 (the consent check that
 * Gallery2.loadAd runs) is called without a dialog.
 */
class ClickDispatcher(
  val target: Any,
  val kind: Int,
  val payload: Any?,
) : DialogInterface.OnClickListener {
  /**
   * dialog is null when kind 9 is run directly, and only kinds 4 and 14 dereference it, so calling
   * those without a dialog throws.
   */
  override fun onClick(dialog: DialogInterface?, which: Int) {
    val t = target
    val p = payload
    when (kind) {
      0 -> {
        val b = t as Develop
        val cb = p as CheckBox
        // The preference is written only when the box is checked; an unchecked box leaves any
        // earlier value unchanged.
        if (cb.isChecked) b.preferences.edit().putBoolean("mlPerfHintDismissed", true).apply()
      }
      1 -> {
        val b = t as Develop
        val e = p as EditText
        val symbol = e.editableText.toString()
        // The entered text is passed as typed, with no trimming, so an empty field still starts
        // the task pair.
        b.startTask(
          TaskRunnable(b.xmpSidecar, 3, symbol),
          RefreshTask(b, 4),
        )
      }
      2 -> {
        val b = t as Develop
        val d = p as Array<ExportPreference>
        // which indexes the preference array behind the list, so the array order must match the
        // order of the dialog items.
        val h = d[which]
        // The chosen preference is changed and saved as default before the export intent is built
        // and queued.
        h.setOverwriteMode(2)
        h.setApplyXMP(true)
        h.setSubFolder("")
        h.saveAsDefault()
        val intent: Intent = b.createIntent(ExportWorkerActivity::class.java)
        intent.putExtra("destination", ExtendedFile(b.activity, b.activity.externalCacheDir).toString())
        intent.putExtra("share", true)
        b.runWhenReady(TaskRunnable(b, 5, intent))
      }
      3 -> {
        val b = t as Develop
        val text = p as String
        // With no clipboard service the copy is skipped and nothing is reported.
        val clip = b.getSystemService("clipboard") as ClipboardManager?
        if (clip != null) clip.setPrimaryClip(ClipData.newPlainText("xmp", text))
      }
      4 -> {
        val b = t as Develop
        val rg = p as Array<String>
        // On success the dialog is closed, the lens profile flag is written, and the sidecar is
        // reapplied before the change spreads to the selection; on failure the dialog stays open
        // and an info dialog names the lens.
        if (b.xmpSidecar.setLensProfileName(rg[which])) {
          dialog!!.cancel()
          b.xmpSidecar.setIntegerValue(1, 1, "crs:LensProfileEnable")
          b.applyXmp(b.xmpSidecar, true)
          b.updateControls()
          b.applyToSelection(StringArrayApplier(which, rg))
        } else {
          val lens = rg[which]
          val builder = DialogBuilder(b.activity)
          builder.setTitle(R.string.lensNotCompatible)
          // Every %1 in the localized text is replaced by the lens name from the same index.
          val message = b.getString(R.string.lensNotCompatibleInfo).replace("%1", lens)
          val params = builder.params as AlertParams
          params.message = message
          builder.setPositiveButton(R.string.ok, null)
          params.cancelable = true
          builder.show()
        }
      }
      5 -> {
        val b = t as Develop
        val sidecar = p as XmpSidecar
        b.loadSidecar(sidecar)
      }
      6 -> {
        val b = t as Gallery
        val et = p as EditText
        val folder: Context = b
        val name = b.getGalleryFragment()!!.currentFolder.toString()
        val newName = et.editableText.toString()
        // The key combines this context, -1, the current folder text, the entered text and the
        // fragment's filter; getGalleryFragment() throws here if it returns null.
        val key = LibraryKey(folder, -1, name, newName, b.getGalleryFragment()!!.filter)
        PhotoDatabase.insertFavoritePlace(key, false)
        b.refreshFavorites()
      }
      7 -> {
        val b = t as Gallery2
        val rg = p as RadioGroup
        val checkedId = rg.checkedRadioButtonId
        // checkedRadioButtonId is -1 when nothing is checked, which falls through to the lifetime
        // branch along with any other id.
        if (checkedId == R.id.rbLicenseYearly) {
          val product = b.yearlyProduct
          if (product == null) {
            b.showBillingError()
          } else {
            b.purchase(product)
          }
        } else if (checkedId == R.id.rbLicenseQuarterly) {
          val product = b.quarterlyProduct
          if (product == null) {
            b.showBillingError()
          } else {
            b.purchase(product)
          }
        } else {
          val product = b.lifetimeProduct
          if (product == null) {
            b.showBillingError()
          } else {
            // Unlike the other two plans, this branch builds the purchase parameters inline. Any
            // exception it raises, including the two thrown checks, is logged and shown as a
            // billing error.
            try {
              Log.d("buy", "product $product")
              val offer = product.getOfferDetails()
              if (offer == null) {
                b.showBillingError()
              } else {
                val billingParams = androidx.emoji2.text.r_2()
                val productParams = androidx.emoji2.text.r_2()
                productParams.a = product
                if (product.getOfferDetails() != null) {
                  val token = product.getOfferDetails()!!.offerToken
                  if (token != null) {
                    productParams.b = token
                  }
                }
                // Whatever was set just above, the token that reaches launchPurchase is the
                // offer's own; a null or empty token throws and ends in the billing error.
                val offerToken = offer.offerToken
                if (TextUtils.isEmpty(offerToken)) {
                  throw IllegalArgumentException("offerToken can not be empty")
                }
                productParams.b = offerToken
                if ((productParams.a as StoreProduct?) == null) {
                  throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                }
                // The single product entry is wrapped in a new ArrayList before it is stored on
                // the flow parameters.
                val list = Collections.singletonList(productParams)
                billingParams.a = ArrayList(list)
                val flowParams = billingParams
                (b.billing.a as StoreClient).launchPurchase(b, flowParams)
              }
            } catch (e: Exception) {
              Log.d("billing", "exception ${e.message}")
              b.showBillingError()
            }
          }
        }
      }
      8 -> {
        val b = t as Gallery2
        val first = p as IntArray
        // The first element picks the action: 1 retries billing, 2 restores purchases, and any
        // other value queries product details.
        when (first[0]) {
          1 -> b.retryBilling()
          2 -> {
            val billing: pn? = b.billing
            // Restoring needs both the billing holder and its client; if either is missing, only
            // the error is shown and no progress dialog opens.
            if (billing != null && (billing.a as StoreClient?) != null) {
              val dialog = Cancelable(b)
              dialog.setTitle(R.string.loading)
              dialog.setMessage(b.getString(R.string.loadingBilling))
              dialog.setIndeterminate(true)
              dialog.show()
              val pc = b.billing
              // The progress dialog goes to this runnable, which serves as the completion step on
              // both paths below.
              val runnable = TaskHost(b, 0, dialog)
              // If the client is null, the completion runnable is posted to the UI thread through
              // the activity in pc.d and no queries are made.
              if ((pc.a as StoreClient?) == null) {
                (pc.d as Gallery2).runOnUiThread(androidx.activity.d_2(runnable, 8))
              } else {
                val results = Collections.synchronizedList(ArrayList<Any?>())
                // The count starts at 2, one for each purchase query below, and both queries share
                // the same callback, synchronized list and flag.
                val pending = AtomicInteger(2)
                val isFirst = AtomicBoolean(true)
                val callback = PurchaseRestoreListener(pc, isFirst, results, pending, runnable)
                val inappClient = pc.a as StoreClient
                inappClient.queryPurchases("inapp", callback)
                val subsClient = pc.a as StoreClient
                subsClient.queryPurchases("subs", callback)
              }
            } else {
              b.showBillingError()
            }
          }
          else -> {
            val latch2 = LicenseDialogTask(b, 0)
            // The count of 2 matches the two queryProducts calls that share billingCallback.
            val latch = AtomicInteger(2)
            val billingCallback = BillingCallbackHolder(b, 0, latch, latch2)
            val productList1 = ClipboardHolder(11, false)
            productList1.setProducts(Collections.singletonList(ProductEntry("full_version", "inapp")))
            // Queries go out only when both product lists are built. Otherwise y_2.y gets the
            // empty-list message and neither query is made.
            if ((productList1.target as zzbt?) != null) {
              val params1 = productList1.target
              val productList2 = ClipboardHolder(11, false)
              val product2List = arrayOf(
                ProductEntry("full_version_quarterly", "subs"),
                ProductEntry("full_version_yearly", "subs"),
              )
              // Both subscription plans go in one query, so the second callback covers quarterly
              // and yearly together.
              productList2.setProducts(Arrays.asList(*product2List))
              if ((productList2.target as zzbt?) != null) {
                val params2 = productList2.target
                (b.billing.a as StoreClient).queryProducts(params1, billingCallback)
                (b.billing.a as StoreClient).queryProducts(params2, billingCallback)
              } else {
                androidx.fragment.app.y_2.y("Product list must be set to a non empty list.")
              }
            } else {
              androidx.fragment.app.y_2.y("Product list must be set to a non empty list.")
            }
          }
        }
      }
      9 -> {
        val b = t as Activity
        val task = p as TaskRunnable
        val handler = ResultHandler(b, task)
        if (com.google.android.gms.internal.consent_sdk.b_2.a(b).canRequestAds()) {
          handler.handleResult(null)
        } else {
          // No consent form can be built (the UMP SDK is not in this build), so the failure goes
          // to the handler with code 3 and no form is shown.
          handler.handleResult(DecodeResult(3, "No available form can be built."))
        }
      }
      10 -> {
        val b = t as GalleryFragment
        val rg = p as Array<String>
        // Item positions are offset by one in rg, so which 0 reads rg[1] and rg[0] is never
        // matched.
        if (rg[which + 1] == "develop") {
          ViewHelper.startDevelopForResult(b.requireActivity(), 26)
        } else {
          ViewHelper.openQuickView(b.requireActivity())
        }
      }
      11 -> {
        val b = t as ArrayList<*>
        val t2 = p as GalleryFragment
        // The first two strings of each array go to insertXmpPreset along with -1 and 0.
        b.forEach { v ->
          val array = v as Array<String>
          PhotoDatabase.insertXmpPreset(-1, 0, array[0], array[1])
        }
        val context = t2.hostContext
        // The count is the list size, so importing 3 entries turns %1 into "3".
        val message = t2.getString(R.string.xmpImported).replace("%1", "" + b.size)
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
      }
      12 -> {
        val activity = t as SendToPcActivity
        val item = p as PcTransferItem
        val store = PairingStore(activity)
        activity.applicationContext
        // The key is host and port joined by a colon, for example host "desk" on port 5000 gives
        // "desk:5000".
        val fingerprint = "${item.host}:${item.port}"
        // The pairing entry is removed first. A keystore failure is only logged, and the list is
        // refreshed either way.
        store.remove(fingerprint)
        // Also delete the matching key from the Android keystore.
        try {
          java.security.KeyStore.getInstance("AndroidKeyStore").apply {
            // An AndroidKeyStore instance must be loaded with null before its entries can be
            // deleted.
            load(null)
            deleteEntry(KeyAliases.aliasFor(fingerprint))
          }
        } catch (t: Throwable) {
          Log.d("attestation", "could not drop the key for $fingerprint: $t")
        }
        activity.refreshList()
      }
      13 -> {
        val activity = t as cameraImport
        val list = p as ArrayList<*>
        // The list shows USB devices first, then volumes. With 2 devices, which 3 selects list[1]
        // as the volume.
        if (which < activity.usbDevices.size) {
          activity.openUsbDevice(activity.usbDevices[which] as UsbDevice)
        } else {
          val volume = list[which - activity.usbDevices.size] as StorageVolume
          activity.selectedVolume = volume
          activity.title = volume.displayName(activity)
        }
      }
      14 -> {
        val owner = t as CameraImportHandler
        val selection = p as IntArray
        // selection maps each item position to a storage id; the dialog is closed before the file
        // list reloads from that storage.
        owner.owner.storageId = selection[which]
        // The dialog is closed before the file list reloads with the new storage id.
        dialog!!.cancel()
        owner.owner.loadFileList(null, true)
      }
      15 -> {
        val owner = t as mapview
        val images = p as ArrayList<CachedImageEntry>
        // which indexes the image list, so that list must match the order of the dialog items.
        owner.openQuickView(images[which])
      }
      16 -> {
        val activity = t as Activity
        val text = p as String
        val clip = activity.getSystemService("clipboard") as ClipboardManager?
        if (clip != null) {
          // The confirmation toast appears only when a clipboard service was found.
          clip.setPrimaryClip(ClipData.newPlainText("SMB UI thread", text))
          Toast.makeText(activity, android.R.string.copy, Toast.LENGTH_SHORT).show()
        }
      }
      else -> {
        val b = t as SizeLimitDialog
        val et = p as EditText
        // Empty, non-numeric or out-of-int-range text parses to 0.
        val input = try {
          Integer.parseInt(et.text.toString())
        } catch (t: Throwable) {
          0
        }
        // Anything below 1 is raised to 1: "abc" gives 0 and then 1, "-5" gives 1, and "250" stays
        // 250.
        b.applySizeLimit(if (input < 1) 1 else input)
      }
    }
  }

  /**
   * Creates a kind 10 listener on the fragment with rg as payload; uri is not stored.
   */
  constructor(b: GalleryFragment, uri: Uri, rg: Array<String>) :
    this(b, 10, rg)
}
