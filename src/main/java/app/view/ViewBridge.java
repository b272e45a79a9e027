/*
 * Adapts one delegate object to many unrelated interfaces: each method that uses delegate casts it
 * to the type it needs, so only methods matching the object given at construction can run, and the
 * others throw ClassCastException. Roles include a length-prefixed big-endian byte writer,
 * RecyclerView child edge measurements and item animations, an oval selection overlay, app bar and
 * navigation rail inset handling, and a content-info builder. Apart from the final delegate the
 * class keeps no state.
 */
package app.view;

import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.c0_2;
import com.google.android.gms.internal.ads.w01;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigationrail.NavigationRailView;

import app.layout.Insets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Objects;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.RawAgreement;

import app.recycler.AdapterState;
import app.recycler.LayoutHelper;
import app.recycler.LayoutManager;
import app.recycler.RecyclerLayoutParams;
import app.recycler.ViewHolder;
import app.recycler.ItemAnimator;

import app.compat.ContentInfoCompat;
import app.compat.InsetsListener;
import app.compat.WindowInsets2;
import app.compat.WindowInsetsHolder;

import app.accessibility.ActionHandler;
import app.accessibility.ContentInfoApi26;
import app.accessibility.ContentInfoFallback;

import app.widget.NestedScrollParent;
import app.widget.ScrollListener;
import app.widget.ViewUtils;

import app.dispatch.Dispatcher;

import app.graphics.InsetValues;

import com.elrelia.component.view.modules.OnDrawListener;
import image.tools.SelectionState;

public class ViewBridge implements LayoutHelper, app.compat.ContentInfoBuilder,
        NestedScrollParent, ScrollListener,
        InsetsListener, OnDrawListener, RawAgreement {
    public final Object delegate;

    /**
     * Type 7 gives the byte buffer used by writeInt, writeBytes and writeBigInteger; type 9 gives
     * the AdapterState that clearCallback expects; any other value picks a content-info helper by
     * SDK level, API 26 and up or a fallback, each given this.
     */
    public ViewBridge(int type) {
        this.delegate = switch (type) {
            case 7 -> new ByteArrayOutputStream();
            case 9 -> new AdapterState(9);
            default -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new ContentInfoApi26(this) : new ContentInfoFallback(this);
        };
    }

    public ViewBridge(Object obj) {
        this.delegate = obj;
    }

    public ViewBridge(app.wrapper.BundleWrapper wrapper) {
        // Construction fails with ClassCastException if the wrapped value is not a y_2.
        this.delegate = (com.google.android.gms.internal.ads.y_2) wrapper.value;
    }

    public ViewBridge(ClipData clip, int source) {
        this.delegate = w01.g(clip, source);
    }

    public ViewBridge(app.registry.Registry registry, ArrayList list) {
        this.delegate = registry;
    }

    @Override
    public void calculateAgreement(CipherParameters parameters, byte[] output, int offset) {
        Objects.requireNonNull(parameters);
        throw null;
    }

    @Override
    public int getChildStartInParent(View view) {
        // Start edge outside decorations and margin: left 100, decoration inset 8 and left margin
        // 4 give 88.
        RecyclerLayoutParams recyclerLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return view.getLeft() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.left
                - ((ViewGroup.MarginLayoutParams) recyclerLayoutParams).leftMargin;
    }

    @Override
    public ContentInfoCompat build() {
        // Requires delegate to be a platform ContentInfo.Builder; its result is wrapped into the
        // compat type.
        return new ContentInfoCompat(
                new app.content.ContentInfoWrapper(((android.view.ContentInfo.Builder) this.delegate).build()));
    }

    @Override
    public void setContentUri(Uri uri) {
        w01.q((android.view.ContentInfo.Builder) this.delegate, uri);
    }

    @Override
    public int getChildCount() {
        return ((LayoutManager) this.delegate).getPaddingLeft();
    }

    @Override
    public void setFlags(int flags) {
        w01.p((android.view.ContentInfo.Builder) this.delegate, flags);
    }

    public void clearCallback() {
        // Requires delegate to be an AdapterState whose target is a Dispatcher, otherwise the
        // casts throw.
        Dispatcher dispatcher = (Dispatcher) ((AdapterState) this.delegate).target;
        dispatcher.setCallback(null);
    }

    @Override
    public void draw(Canvas canvas) {
        SelectionState selectionState = (SelectionState) this.delegate;
        View view = selectionState.imageView;
        // Nothing is drawn until both a start point and a latest touch exist.
        if (selectionState.rawStart == null || selectionState.lastTouch == null) {
            return;
        }
        // A fresh antialiased stroke-only paint is built on every draw call.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        PointF startPoint = selectionState.rawStart;
        // Corners are sorted so a drag in any direction gives a valid rectangle: start (50, 80)
        // and last touch (20, 100) give left 20, right 50, top 80, bottom 100.
        float left = startPoint.x;
        float right = selectionState.lastTouch.x;
        if (left > right) {
            float swap = right;
            right = left;
            left = swap;
        }
        float top = startPoint.y;
        float bottom = selectionState.lastTouch.y;
        if (top > bottom) {
            float swap = top;
            top = bottom;
            bottom = swap;
        }
        // a wider black oval under a narrower white one keeps the outline visible on any background
        paint.setColor(-16777216);
        paint.setStrokeWidth(e9_2.a(view.getContext(), 3.0f));
        canvas.drawOval(new RectF(left, top, right, bottom), paint);
        paint.setColor(-1);
        paint.setStrokeWidth(e9_2.a(view.getContext(), 2.0f));
        canvas.drawOval(new RectF(left, top, right, bottom), paint);
    }

    @Override
    public int getRemainingSpace() {
        LayoutManager layoutManager = (LayoutManager) this.delegate;
        // Width minus right padding: width 400 and padding 16 give 384.
        return layoutManager.width - layoutManager.getPaddingRight();
    }

    @Override
    public int getAgreementSize() {
        return ((RawAgreement) this.delegate).getAgreementSize() * 2;
    }

    @Override
    public void init(CipherParameters parameters) {
        Objects.requireNonNull(parameters);
        throw null;
    }

    @Override
    public View getChildAt(int index) {
        return ((LayoutManager) this.delegate).getChildAt(index);
    }

    public ActionHandler getSwipeAction(int id) {
        return null;
    }

    public ActionHandler getChildAction(int id) {
        return null;
    }

    public boolean performAccessibilityAction(int id, int action, Bundle arguments) {
        return false;
    }

    public void animateAppearance(ViewHolder viewHolder, c0_2 preInfo, c0_2 postInfo) {
        RecyclerView recyclerView = (RecyclerView)this.delegate;
        // The holder stays out of the recycle pool while it animates.
        viewHolder.setIsRecyclable(false);
        ItemAnimator animator = (ItemAnimator) recyclerView.P3;
        View view = viewHolder.itemView;
        boolean started;
        // With no preInfo, or with a and b equal in both infos, the animation is reset, the view
        // starts fully transparent and the holder is queued in pendingAdditions; otherwise
        // animateMove decides whether a move runs.
        if (preInfo == null
                || (preInfo.a == postInfo.a && preInfo.b == postInfo.b)) {
            animator.resetAnimation(viewHolder);
            view.setAlpha(0.0f);
            animator.pendingAdditions.add(viewHolder);
            started = true;
        } else {
            started = animator.animateMove(viewHolder, preInfo.a, preInfo.b, postInfo.a, postInfo.b);
        }
        // T() is called only when started is true, that is after queuing an addition or when
        // animateMove reports a move.
        if (started) {
            recyclerView.T();
        }
    }

    public void animatePersistence(ViewHolder viewHolder, c0_2 preInfo, c0_2 postInfo) {
        RecyclerView recyclerView = (RecyclerView)this.delegate;
        // The holder is unscrapped and passed to f before animating; preInfo must be non-null
        // because its a and b are read unconditionally.
        recyclerView.b.unscrapView(viewHolder);
        recyclerView.f(viewHolder);
        viewHolder.setIsRecyclable(false);
        ItemAnimator animator = (ItemAnimator) recyclerView.P3;
        int oldLeft = preInfo.a;
        int oldTop = preInfo.b;
        View view = viewHolder.itemView;
        boolean started;
        // A null postInfo falls back to the view's current left and top.
        int left = postInfo == null ? view.getLeft() : postInfo.a;
        int top = postInfo == null ? view.getTop() : postInfo.b;
        // An invalid holder, or one whose position is unchanged, is queued in pendingRemovals;
        // otherwise the view is laid out at the new position with its width and height kept, and
        // animateMove runs from the old one.
        if (viewHolder.isInvalid() || (oldLeft == left && oldTop == top)) {
            animator.resetAnimation(viewHolder);
            animator.pendingRemovals.add(viewHolder);
            started = true;
        } else {
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            started = animator.animateMove(viewHolder, oldLeft, oldTop, left, top);
        }
        if (started) {
            recyclerView.T();
        }
    }

    @Override
    public int getChildEndInParent(View view) {
        RecyclerLayoutParams recyclerLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        // Mirror of the start edge: right 300, decoration inset 8 and right margin 4 give 312.
        return view.getRight() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.right
                + ((ViewGroup.MarginLayoutParams) recyclerLayoutParams).rightMargin;
    }

    public void writeInt(int value) {
        ByteArrayOutputStream outputStream = (ByteArrayOutputStream)this.delegate;
        // Big-endian, high byte first: 258 is written as bytes 0, 0, 1, 2.
        outputStream.write((value >>> 24) & 255);
        outputStream.write((value >>> 16) & 255);
        outputStream.write((value >>> 8) & 255);
        outputStream.write(value & 255);
    }

    @Override
    public WindowInsets2 applyWindowInsets(View view, WindowInsets2 windowInsetsCompat) {
        AppBarLayout appBarLayout = (AppBarLayout) this.delegate;
        // Insets are kept only when the app bar fits system windows; otherwise null is stored.
        final WindowInsets2 newInsets =
                appBarLayout.getFitsSystemWindows() ? windowInsetsCompat : null;
        // Objects.equals treats two nulls as equal, so unchanged insets skip the relayout; on a
        // change, drawing is enabled only when B3 is non-null and the top inset is positive.
        if (!Objects.equals(appBarLayout.g, newInsets)) {
            appBarLayout.g = newInsets;
            appBarLayout.setWillNotDraw(!(appBarLayout.B3 != null && appBarLayout.getTopInset() > 0));
            appBarLayout.requestLayout();
        }
        // The insets are passed on unchanged to the caller.
        return windowInsetsCompat;
    }

    public void writeBigInteger(BigInteger bigInteger) {
        // toByteArray gives the minimal two's-complement form, so 255 becomes bytes 00 FF and is
        // written as length 2 followed by those two bytes.
        writeBytes(bigInteger.toByteArray());
    }

    @Override
    public void setExtras(Bundle bundle) {
        w01.r((android.view.ContentInfo.Builder) this.delegate, bundle);
    }

    @Override
    public WindowInsets2 applyPadding(View view, WindowInsets2 windowInsetsCompat,
            Insets relativePadding) {
        WindowInsetsHolder holder = windowInsetsCompat.holder;
        final InsetValues systemBars = holder.getInsets(7);
        final InsetValues displayCutout = holder.getInsets(128);
        final NavigationRailView navigationRailView = (NavigationRailView) this.delegate;
        // Each side uses its own Boolean override when set and falls back to getFitsSystemWindows
        // when it is null; the padding object passed in is changed in place.
        Boolean bool = navigationRailView.n;
        if (bool != null ? bool.booleanValue() : navigationRailView.getFitsSystemWindows()) {
            relativePadding.top += systemBars.top;
        }
        Boolean bool2 = navigationRailView.q;
        if (bool2 != null ? bool2.booleanValue() : navigationRailView.getFitsSystemWindows()) {
            relativePadding.bottom += systemBars.bottom;
        }
        Boolean bool3 = navigationRailView.r;
        if (bool3 != null ? bool3.booleanValue() : navigationRailView.getFitsSystemWindows()) {
            // Start padding adds the larger of the system-bar and cutout insets on the leading
            // edge, right under RTL and left otherwise: left insets 0 and 40 with start 16 give
            // 56.
            if (ViewUtils.isLayoutRtl(view)) {
                relativePadding.start = Math.max(systemBars.right, displayCutout.right) + relativePadding.start;
            } else {
                relativePadding.start = Math.max(systemBars.left, displayCutout.left) + relativePadding.start;
            }
        }
        view.setPaddingRelative(
                relativePadding.start,
                relativePadding.top,
                relativePadding.end,
                relativePadding.bottom
        );
        return windowInsetsCompat;
    }

    public void writeBytes(byte[] bytes) {
        // The length comes first as four big-endian bytes so a reader knows how many follow; an
        // empty array writes only 00 00 00 00.
        writeInt(bytes.length);
        // The IOException declared by OutputStream.write is rethrown unchecked with the same
        // message and cause.
        try {
            ((ByteArrayOutputStream) this.delegate).write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
