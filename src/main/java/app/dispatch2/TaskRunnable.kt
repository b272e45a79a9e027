package app.dispatch2

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.emoji2.text.v_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.android.gms.common.api.c_2
import com.google.android.gms.internal.ads.fl
import com.google.android.gms.internal.ads.vj
import com.google.android.gms.tasks.RuntimeExecutionException
import com.elrelia.component.activity.ActionRunnable
import com.elrelia.component.activity.BackgroundWorker
import com.elrelia.component.activity.GalleryFragment
import com.elrelia.component.activity.SendToPcActivity
import com.elrelia.component.decoder.v2.BitmapData
import com.elrelia.component.persistence.PhotoDatabase

import consumers.ClientCallbacks
import consumers.ResultConsumer

import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Executor

import jcifs.util.a_2

import kotlin.jvm.internal.Ref.BooleanRef

import work.Logger
import work.RetryResult

import com.elrelia.component.activity.ImageHolder
import gallery.ItemsListener
import gallery.SectionBuilder
import gallery.SectionHolder
import gallery.SectionState

import api.ApiCallback
import api.ApiKey
import api.ApiManager
import api.SignInCoordinator

import listeners.ContinueClickListener

import connection.ConnectionResult
import common.AccountAccessorProxy
import common.IAccountAccessor
import common.Preconditions
import common.ResolveAccountResponse
import signin.ResultAdapter

import deferred.DeferredHandler
import deferred.DeferredHolder
import deferred.LazySet
import deferred.ProviderStates
import inject.Provider

import tasks.Completion
import tasks.Converter
import tasks.Dispatcher
import tasks.OnCanceledListener
import tasks.OnCompleteListener
import tasks.OnFailureListener
import tasks.OnSuccessListener
import tasks.Task
import tasks.TaskExecutors

import ads.AdLoader
import ads.BaseAdView
import ads.RequestConfigurationCallback
import transfer.DiscoveredPeer

import app.filebrowser.ImageListLoader
import app.filebrowser.StorageUtils as SmbUtils
import app.filebrowser.ExtendedFile
import app.gallery.NetworkEntry
import app.discovery.HostEntry
import app.discovery.SmbDiscovery
import actions.FileActionHost
import scan.ScanThread
import loading.SectionLoader
import ads.client.AdRequestBuilder
import services.AdRequestData
import ads.client.NsdHelper
import callbacks.BundleWrapper
import fonts.FontCallback
import binding.Pending
import source.Source
import runnables.DispatchRunnable
import model.WorkSpec
import locks.Releaser
import views.SectionView

/**
 * Runnable whose work is selected by [kind]; [target] and [argument] carry the objects that work acts on.
 */
class TaskRunnable(val target: Any?, val kind: kotlin.Int, val argument: Any?) : Runnable {

    /** Same as the primary constructor, with argument and target given in the opposite order. */
    constructor(argument: Any?, kind: kotlin.Int, target: Any?, flag: Boolean) : this(target, kind, argument)

    private fun notifyFailure() {
        val completion = target as Completion<Any?>
        synchronized(completion.attachment) {
            val listener = completion.delegate as OnFailureListener
            val exception = (argument as Task<Any?>).exception
            Preconditions.checkNotNull(exception)
            listener.fail(exception)
        }
    }

    private fun notifySuccess() {
        val completion = target as Completion<Any?>
        synchronized(completion.attachment) {
            (completion.delegate as OnSuccessListener<Any?>).complete((argument as Task<Any?>).result)
        }
    }

    override fun run() {
        when (kind) {
            1 -> {
                val sectionHolder = (target as SectionLoader).holder as SectionHolder
                val sectionState = sectionHolder.state as SectionState
                // The view is stored before it is added to the layout, so the listener below sees
                // it in views at this index.
                sectionState.views[sectionHolder.index] = SectionView(sectionState.context, sectionState.options, argument as List<Any?>, sectionState.onSectionAdded)
                sectionState.views[sectionHolder.index].setPadding(20, 0, 0, 0)
                (sectionHolder.container as LinearLayout).addView(sectionState.views[sectionHolder.index])
                val listener = sectionState.onSectionAdded
                listener?.run()
            }
            2 -> {
                val sectionState2 = (target as ScanThread).builder as SectionBuilder
                (sectionState2.owner.views as Array<SectionView>)[sectionState2.index] = SectionView(sectionState2.context, sectionState2.options, argument as List<Any?>, sectionState2.owner.onSectionAdded as Runnable?)
                (sectionState2.owner.views as Array<SectionView>)[sectionState2.index].setPadding(20, 0, 0, 0)
                sectionState2.container.addView((sectionState2.owner.views as Array<SectionView>)[sectionState2.index])
                val listener2 = sectionState2.owner.onSectionAdded as Runnable?
                listener2?.run()
            }
            3 -> (target as ImageHolder).imageView.setImageBitmapData(argument as BitmapData)
            4 -> {
                val bundleWrapper = argument as BundleWrapper
                val typeface = target as Typeface
                (bundleWrapper.callback as FontCallback?)?.onFontLoaded(typeface)
            }
            9 -> {
                val bitmap = argument as Bitmap?
                val bgWorker = target as BackgroundWorker
                if (bitmap != null) {
                    (bgWorker.preview as ImageView).setImageBitmap(bitmap)
                } else {
                    (bgWorker.previewLayout as LinearLayout).visibility = View.GONE
                }
            }
            10 -> {
                val result10: ConnectionResult = argument as ConnectionResult
                val callback10: ClientCallbacks = target as ClientCallbacks
                val client10: c_2 = callback10.client as c_2
                val option10: ApiCallback<*>? = (callback10.manager as ApiManager).callbacks.get(callback10.apiKey as ApiKey) as ApiCallback<*>?
                if (option10 != null) {
                    // A code of 0 is treated as success; any other result is forwarded to the
                    // callback as a failure.
                    if (result10.code == 0) {
                        callback10.ready = true
                        // When k() is true the client is connected only if an account accessor was
                        // already stored; otherwise it is connected with no accessor and the
                        // scopes from b().
                        if (client10.k()) {
                            if (callback10.ready) {
                                val holder10 = callback10.accountAccessor as IAccountAccessor?
                                if (holder10 != null) {
                                    client10.i(holder10, callback10.scopes as Set<Any?>)
                                }
                            }
                        } else {
                            try {
                                client10.i(null, client10.b())
                            } catch (e10: SecurityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e10)
                                client10.c("Failed to get service from broker.")
                                // A broker SecurityException is reported as a failed connection
                                // with code 10 after the client is closed.
                                option10.onConnectionFailed(ConnectionResult(10), null)
                            }
                        }
                    } else {
                        option10.onConnectionFailed(result10, null)
                    }
                }
            }
            // The log call returns Unit, so also only sequences the schedule call after the log
            // line.
            0 -> Logger.getInstance().debug(Scheduler.TAG, "Scheduling work ${(argument as WorkSpec).id}")
                .also { (target as Scheduler).mDelegate.schedule(arrayOf(argument as WorkSpec)) }
            5 -> (argument as ResultConsumer).accept(target)
            // Each pending binding receives the source's current value, read again on every pass,
            // and is then delivered to its callback.
            6 -> for (value in argument as ArrayList<Pending<Any?>>) {
                val newValue = (target as Source).value
                value.value = newValue
                value.deliver(value.callback, newValue)
            }
            7 -> for (value in (target as ImageListLoader).listeners) {
                (value as ItemsListener).onItemsChanged(argument as List<Any?>)
            }
            8 -> {
                // The files are deleted before the follow-up action runs, so the action sees them
                // already gone.
                ExtendedFile.deleteRecursive((target as FileActionHost).getRecycleRoot())
                (argument as ActionRunnable).run()
            }
            11 -> {
                val callback11 = target as SignInCoordinator
                val resultAdapter11: ResultAdapter = argument as ResultAdapter
                val result11: ConnectionResult = resultAdapter11.connectionResult
                when (result11.code) {
                    0 -> {
                        val response: ResolveAccountResponse? = resultAdapter11.response
                        Preconditions.checkNotNull(response)
                        val connectionResult = response!!.connectionResult

                        // Sign-in can succeed while resolving the account fails; that case is
                        // reported as failure and the sign-in client is disconnected.
                        if (connectionResult.code != 0) {
                            val value = connectionResult.toString()
                            Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: $value", Exception())

                            callback11.callbacks.reportFailure(connectionResult)
                            callback11.signInClient.disconnect()
                        } else {
                            val signInCoordinator: ClientCallbacks = callback11.callbacks
                            val iBinder: IBinder? = response.accountAccessorBinder
                            var iAccountAccessor: IAccountAccessor? = null
                            if (iBinder != null) {
                                val iInterface: IInterface? = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")

                                // A local interface is used directly; otherwise the binder is
                                // wrapped in a proxy for cross-process calls.
                                iAccountAccessor = when (iInterface) {
                                    is IAccountAccessor -> iInterface
                                    else -> AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 5)
                                }
                            }

                            val set = callback11.scopes
                            if (iAccountAccessor != null && set != null) {
                                signInCoordinator.accountAccessor = iAccountAccessor
                                signInCoordinator.scopes = set
                                // The client is connected only once the callbacks are ready;
                                // otherwise the accessor and scopes are kept for later.
                                if (signInCoordinator.ready) {
                                    (signInCoordinator.client as c_2).i(iAccountAccessor, set)
                                }
                            } else {
                                Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", Exception())
                                signInCoordinator.reportFailure(ConnectionResult(4))
                            }

                            // The sign-in client is disconnected on every path once the result has
                            // been handled.
                            callback11.signInClient.disconnect()
                        }
                    }
                    else -> {
                        callback11.callbacks.reportFailure(result11)
                        callback11.signInClient.disconnect()
                    }
                }
            }
            12 -> {
                val provider: Provider<Any?> = target as Provider<Any?>
                val holder: DeferredHolder<Any?> = argument as DeferredHolder<Any?>
                // A provider can be set only while the holder is still PENDING; any later call
                // ends in the error below.
                if (holder.delegate === ProviderStates.PENDING) {
                    var slot: DeferredHandler<Any?>? = null
                    // Taking the handler and swapping in the provider happen under one lock, so
                    // the handler is taken only once.
                    synchronized(holder) {
                        slot = holder.handler
                        holder.handler = null
                        holder.delegate = provider
                    }
                    slot!!
                    return
                }
                a_2.s("provide() can be called only once.")
            }
            13 -> {
                val list = argument as LazySet
                val resource = target as Provider<Any?>
                // Before values exists, providers are queued for later; afterwards they are
                // resolved at once and added, all under the set's lock.
                synchronized(list) {
                    val finalValue = list.values
                    if (finalValue == null) {
                        list.providers.add(resource)
                    } else {
                        finalValue.add(resource.get())
                    }
                }
            }
            14 -> {
                val ormDiscovery: SmbDiscovery = target as SmbDiscovery
                // Results that arrive after discovery is stopping are dropped.
                if (!ormDiscovery.stopping.get()) {
                    val listener14: v_2 = ormDiscovery.listener
                    val entry14: HostEntry = argument as HostEntry
                    val fragment = listener14.b as GalleryFragment
                    var found = false
                    val host14 = entry14.host
                    val name14 = entry14.name

                    fun saveIfNecessary() {
                        // A known host only gets its scanned name when it was discovered and has no name yet;
                        // an unknown host is stored as a new discovered network
                        PhotoDatabase.getNetworks()?.let { arr ->
                            val ormSmbHost = SmbUtils.getSmbHost("smb://$host14")
                            for (entry11 in arr) {
                                // Hosts are compared after both are normalised through getSmbHost,
                                // so different spellings of one host match; a null result never
                                // matches.
                                val matchesOrm = ormSmbHost != null && ormSmbHost == SmbUtils.getSmbHost("smb://${entry11.path}")
                                if (matchesOrm) {
                                    // A user's custom name is never overwritten, and a blank
                                    // scanned name is ignored.
                                    if (entry11.discovered && entry11.displayName == null) {
                                        if (name14 != null && name14.trim().isNotEmpty()) {
                                            PhotoDatabase.database.update("network", ContentValues().apply { put("name", name14.trim())}, "id = ?", arrayOf("${entry11.id}"))
                                        }
                                    }
                                    found = true
                                    break
                                }
                            }
                        }

                        if (!found) {
                            // An id of -1 marks a network that has not been saved yet.
                            val network = NetworkEntry(-1, host14, "", "")
                            network.discovered = true
                            network.setName(name14)
                            PhotoDatabase.saveNetwork(network)
                        }
                    }


                    // Reading the lateinit property fails when the fragment's database is not set up yet
                    fragment.database
                    saveIfNecessary()

                    if (fragment.isNetwork()) {
                        val refBool = listener14.c as BooleanRef
                        // The flag lets only one refresh be pending; later discoveries within 400
                        // ms share it.
                        if (!refBool.element) {
                            refBool.element = true
                            (listener14.d as Handler).postDelayed(DispatchRunnable(refBool, 17, fragment), 400L)
                        }
                    }
                }

            }
            15 -> {
                val releaser = argument as Releaser
                try {
                    (target as Runnable).run()
                } finally {
                    // The releaser runs even when the wrapped runnable throws.
                    releaser.release()
                }
            }
            16 -> {
                val completionSource: Dispatcher<Any?> = (target as Completion<Any?>).delegate as Dispatcher<Any?>
                // A canceled input task cancels the result without running the converter.
                if ((argument as Dispatcher<Any?>).isCanceled) {
                    completionSource.cancel()
                    return
                }
                val result16: Any?
                try {
                    result16 = ((target as Completion<Any?>).attachment as Converter<Any?, Any?>).convert(argument as Task<Any?>)
                } catch (e16: RuntimeExecutionException) {
                    // The wrapped cause is reported when it is an Exception, so callers see the
                    // converter's own error.
                    if (e16.cause is Exception) {
                        completionSource.fail(e16.cause as Exception)
                    } else {
                        completionSource.fail(e16)
                    }
                    return
                } catch (e16: Exception) {
                    completionSource.fail(e16)
                    return
                }
                completionSource.complete(result16)
            }
            17 -> {
                val completionSource: Dispatcher<Any?> = (target as Completion<Any?>).delegate as Dispatcher<Any?>
                val task: Task<Any?>?
                try {
                    task = ((target as Completion<Any?>).attachment as BundleWrapper).convertTask(argument as Task<Any?>) as Task<Any?>?
                } catch (e17: RuntimeExecutionException) {
                    if (e17.cause is Exception) {
                        completionSource.fail(e17.cause as Exception)
                    } else {
                        completionSource.fail(e17)
                    }
                    return
                } catch (e17: Exception) {
                    completionSource.fail(e17)
                    return
                }
                // A null continuation task fails the chain instead of leaving it unfinished.
                if (task == null) {
                    (target as Completion<Any?>).fail(NullPointerException("Continuation returned null"))
                    return
                }
                // The returned task's success, failure and cancel outcomes are all forwarded to
                // target on the main executor.
                val executor17: Executor = TaskExecutors.MAIN
                task.addOnSuccessListener(executor17, target as Completion<Any?>)
                task.addOnFailureListener(executor17, target as Completion<Any?>)
                (task as Dispatcher<Any?>).queue.enqueue(Completion<Any?>(executor17, target as OnCanceledListener))
                // flush runs any listeners already due if the task has already finished.
                task.flush()
            }
            18 -> {
                val task: Task<Any?> = argument as Task<Any?>
                // Listener calls are made under the attachment lock, so they do not overlap
                // removal or other notifications.
                synchronized((target as Completion<Any?>).attachment) {
                    ((target as Completion<Any?>).delegate as OnCompleteListener<Any?>).onComplete(task)
                }
            }
            19 -> notifyFailure()
            20 -> notifySuccess()
            21 -> {
                val dispatcher: Dispatcher<Any?> = argument as Dispatcher<Any?>
                try {
                    dispatcher.complete((target as Callable<Any?>).call())
                } catch (e21: Exception) {
                    dispatcher.fail(e21)
                } catch (e21: Throwable) {
                    dispatcher.fail(RuntimeException(e21))
                }
            }
            22 -> {
                val wrapper: AdLoader = argument as AdLoader
                val requestData = target as AdRequestData
                try {
                    wrapper.service.loadAd(AdRequestBuilder.build(wrapper.context, requestData))
                } catch (e: RemoteException) {
                    vj.t("Failed to load ad.", e)
                }
            }
            23 -> {
                val adView: BaseAdView = argument as BaseAdView
                val configuration = target as RequestConfigurationCallback
                try {
                    adView.client.load(configuration.requestData)
                } catch (e: IllegalStateException) {
                    fl.b(adView.getContext()).d("BaseAdView.loadAd", e)
                }
            }
            24 -> {
                val helper = target as NsdHelper
                val peers = argument as ArrayList<DiscoveredPeer>
                val activity = helper.activity as SendToPcActivity
                // The list is rebuilt from this snapshot; keying by peer.key() keeps one entry per
                // peer when duplicates arrive.
                activity.discoveredPcs.clear()
                peers.forEach { peer -> activity.discoveredPcs[peer.key()] = peer }
                activity.refreshList()
            }
            else -> {
                val work = target as ConstraintTrackingWorker
                synchronized(work.g) {
                    // When k is set the work ends with a retry; otherwise it ends with the given
                    // listener as its result.
                    if (work.k) {
                        work.n.k(RetryResult())
                    } else {
                        work.n.m(argument as ContinueClickListener)
                    }

                }
            }
        }
    }
}
