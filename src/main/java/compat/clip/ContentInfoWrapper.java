/*
 * Packs many unrelated roles into one class. Each constructor sets `kind`, and `value` holds the
 * delegate that every method casts and forwards to. A method only works when `value` has the type
 * it casts to; a mismatched instance throws a ClassCastException. The roles include a content-info
 * view, a remote-call sender, a recycler child helper, a key reader, a font callback, a drag-line
 * drawer, a package-name supplier and an insets listener.
 */
package compat.clip;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.y_2;
import androidx.recyclerview.widget.RecyclerView;

import text.appearance.FontCallback;

import app.view.ViewBridge;

import calls.ClientCall;

import client.Checks;

import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.mlkit_vision_common.k6_2;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import content.ContentRecord;

import inject.InstanceProvider;

import inputcontent.InputContentWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Objects;

import keys.GroupParams;
import keys.KeyParams;
import keys.PublicKeyParams;

import numbers.NumberFormatter;

import org.bouncycastle.crypto.v_2;

import parcel.ParcelWriter;

import providers.ValueProvider;

import recyclerview.animation.LayoutHelper;
import recyclerview.animation.LayoutManager;
import recyclerview.animation.RecyclerLayoutParams;

import remote.LogCopyListener;
import remote.RemoteApi;
import remote.RemoteRequest;
import remote.RemoteService;
import remote.TaskResultCallback;

import tasks.ActivityHolder;
import tasks.TaskSource;

import textlayout.TextLayoutHelper;

import image.tools.LayerCreateTouchHandler;
import com.elrelia.component.view.modules.OnDrawListener;

import viewcompat.ContentInfoAccess;
import viewcompat.InsetsListener;
import viewcompat.WindowInsets2;

import wrappers.IObjectWrapper;

public final class ContentInfoWrapper implements v_2, LayoutHelper, ContentInfoAccess, ValueProvider, FontCallback, ActivityHolder, InsetsListener, ClientCall, OnDrawListener {
    /**
     * Role tag set by the constructor. Only `toString` reads it: kind 3 prints the
     * ContentInfoCompat form, and every other kind prints the default Object form.
     */
    public final int kind;
    /**
     * Delegate for the current role; the no-argument constructor leaves it null.
     */
    public Object value;

    /**
     * Kind 8. On API level 25 and later the three values go into an InputContentWrapper. On older
     * levels they go into a ContentRecord, with 12 passed as its second argument.
     */
    public ContentInfoWrapper(Uri uri, ClipDescription description, Uri linkUri) {
        this.kind = 8;
        if (Build.VERSION.SDK_INT >= 25) {
            this.value = new InputContentWrapper(uri, description, linkUri);
        } else {
            this.value = new ContentRecord(uri, 12, description, linkUri);
        }
    }

    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    /**
     * Sends this instance's RemoteRequest to the client's service. It builds a TaskResultCallback
     * over the TaskSource, writes the callback and then the request into the parcel from
     * `service.A()`, and hands the parcel to `service.Z` with 1.
     */
    @Override
    public final void accept(Object clientObject, Object sourceObject) {
        LogCopyListener client = (LogCopyListener) clientObject;
        TaskSource taskSource = (TaskSource) sourceObject;
        TaskResultCallback callback = new TaskResultCallback(taskSource, 0);
        s8_2 service = (RemoteService) client.getService();
        RemoteRequest request = (RemoteRequest) this.value;
        Parcel parcel = service.A();
        ParcelWriter.writeInterface(parcel, callback);
        ParcelWriter.writeParcelable(parcel, request);
        service.Z(parcel, 1);
    }

    /**
     * Top edge of a child, including its decoration inset and top margin. For top 100, decor top 8
     * and margin 4 it returns 88.
     */
    @Override
    public final int getChildStart(View view) {
        return view.getTop() - ((RecyclerLayoutParams)view.getLayoutParams()).decorInsets.top - ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin;
    }

    /**
     * Ignores the result and completes the task of the TaskSource held as the ViewBridge's
     * delegate.
     */
    @Override
    public final void onResult(Object result) {
        ((TaskSource)((ViewBridge)this.value).delegate).task.complete();
    }

    /**
     * The layout manager's top padding; together with `getParentEnd` it bounds the area children
     * occupy vertically.
     */
    @Override
    public final int getParentStart() {
        return ((LayoutManager)this.value).getPaddingTop();
    }

    /**
     * Reads a fixed-width value sized to the group modulus and treats it as an unsigned big-endian
     * integer. A 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes; a 1025-bit one gives 129.
     * Signum 1 keeps a leading byte of 0x80 or more from producing a negative number.
     */
    @Override
    public final KeyParams e(ByteArrayInputStream stream) throws IOException {
        GroupParams params = (GroupParams) this.value;
        int length = (params.modulus.bitLength() + 7) / 8;
        byte[] bytes = new byte[length];
        k6_2.b(stream, bytes, 0, length);
        return new PublicKeyParams(new BigInteger(1, bytes), params);
    }

    /**
     * The layout is recalculated, with false, only when `applyTypeface` reports true.
     */
    @Override
    public final void onFontLoaded(Typeface typeface) {
        TextLayoutHelper helper = (TextLayoutHelper) this.value;
        if (helper.applyTypeface(typeface)) {
            helper.recalculate(false);
        }
    }

    /**
     * Needs both the raw start and the last touch point set; otherwise nothing is drawn.
     */
    @Override
    public final void draw(Canvas canvas) {
        LayerCreateTouchHandler handler = (LayerCreateTouchHandler) this.value;
        if (handler.rawStart != null && handler.lastTouch != null) {
            Paint paint = new Paint();
            PointF start = handler.rawStart;
            float startX = start.x;
            PointF end = handler.lastTouch;
            // Far end of the trailing line, computed by `NumberFormatter.interpolate` from the
            // touch and start coordinates with the factor 200.
            float extendedX = NumberFormatter.interpolate(end.x, startX, 200.0f, startX);
            float startY = start.y;
            float extendedY = NumberFormatter.interpolate(end.y, startY, 200.0f, startY);
            paint.setStrokeWidth(50000.0f);
            float segmentEndX = 0.0f;
            float segmentEndY = 0.0f;
            float next;
            // Draws the drag line in short segments that fade in, then extends it far past the touch point.
            for (float progress = 0.0f; progress < 1.0f; progress = next) {
                PointF from = handler.rawStart;
                float fromX = from.x;
                PointF to = handler.lastTouch;
                float deltaX = to.x - fromX;
                float fromY = from.y;
                float deltaY = to.y - fromY;
                // Each step covers 0.05 of the start-to-touch vector. Alpha is (int)(progress ×
                // 180), so the step at 0.5 gets 90 and the step near 0.95 gets about 171.
                next = 0.05f + progress;
                paint.setColor(Color.argb((int) (progress * 180.0f), 255, 255, 255));
                segmentEndY = deltaY * next + fromY;
                segmentEndX = deltaX * next + fromX;
                canvas.drawLine(deltaX * progress + fromX, deltaY * progress + fromY, segmentEndX, segmentEndY, paint);
            }
            // Starts where the last segment ended, near the touch point, and keeps that segment's
            // color and stroke.
            canvas.drawLine(segmentEndX, segmentEndY, extendedX, extendedY, paint);
        }
    }

    @Override
    public final Object get() {
        String packageName = ((Context) ((InstanceProvider) this.value).get()).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        y_2.x("Cannot return null from a non-@Nullable @Provides method");
        return null;
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo)this.value).getFlags();
    }

    /**
     * Layout height minus bottom padding; a height of 1000 with padding 24 gives 976.
     */
    @Override
    public final int getParentEnd() {
        return ((LayoutManager)this.value).height - ((LayoutManager)this.value).getPaddingBottom();
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo)this.value;
    }

    @Override
    public final View getChildAt(int index) {
        return ((LayoutManager)this.value).getChildAt(index);
    }

    @Override
    public final int getSource() {
        return ((ContentInfo)this.value).getSource();
    }

    /**
     * Bottom edge of a child, including its decoration inset and bottom margin, mirroring
     * `getChildStart`.
     */
    @Override
    public final int getChildEnd(View view) {
        return view.getBottom() + ((RecyclerLayoutParams)view.getLayoutParams()).decorInsets.bottom + ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin;
    }

    /**
     * An existing child is first passed to the RecyclerView's `o` and has its animation cleared.
     * `removeViewAt` runs even when no child exists at that index.
     */
    public final void removeChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView)this.value;
        View view = recyclerView.getChildAt(index);
        if (view != null) {
            recyclerView.o(view);
            view.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * Insets are kept only while the toolbar layout fits system windows; otherwise null is stored.
     * I3 and `requestLayout` change only when the stored value differs, so equal insets cause no
     * relayout. The returned insets are always consumed.
     */
    @Override
    public final WindowInsets2 onApplyInsets(View view, WindowInsets2 insets) {
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout)this.value;
        WindowInsets2 newInsets = toolbarLayout.getFitsSystemWindows() ? insets : null;
        if (!Objects.equals(toolbarLayout.I3, newInsets)) {
            toolbarLayout.I3 = newInsets;
            toolbarLayout.requestLayout();
        }
        return insets.impl.consumeInsets();
    }

    @Override
    public final String toString() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 3) {
                return super.toString();
            }
            return "ContentInfoCompat{" + (ContentInfo)this.value + "}";
        }
        return super.toString();
    }

    /**
     * Pairs any delegate with any kind. The caller must pass a value whose type matches the
     * methods that will be called on it.
     */
    public ContentInfoWrapper(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kind 13; the request stored here is what `accept` later writes into the parcel.
     */
    public ContentInfoWrapper(RemoteApi api, RemoteRequest request) {
        this.kind = 13;
        this.value = request;
    }

    /**
     * Kind 4; `checkNotNull` runs before the wrapper is stored.
     */
    public ContentInfoWrapper(IObjectWrapper wrapper) {
        this.kind = 4;
        Checks.checkNotNull(wrapper);
        this.value = wrapper;
    }

    /**
     * Kind 0, with `value` left null.
     */
    public ContentInfoWrapper() {
        this.kind = 0;
    }

    /**
     * Kind 3, the role read by `getClip`, `getFlags`, `getSource`, `getContentInfo` and
     * `toString`. A null info makes `requireNonNull` throw NullPointerException.
     */
    public ContentInfoWrapper(ContentInfo info) {
        this.kind = 3;
        Objects.requireNonNull(info);
        this.value = info;
    }
}
