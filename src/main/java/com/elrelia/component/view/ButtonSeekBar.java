/*
 * Extends SeekBar with its own painting and touch handling. onDraw paints an optional gradient
 * band, a marker at the default value, a round thumb, the formatted value (above the track, or in
 * a bubble while dragging), minus and plus buttons at the two ends, and a lock icon. onTouchEvent
 * sends taps on the end zones to fixed steps, treats a quick second tap as a reset to the default,
 * and switches to full-screen dragging when a move goes well left of the view. The bar installs
 * itself as the framework listener and forwards each event to the caller's listener, invalidating
 * the ancestors first.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.activity.Gallery2;
import com.tssystems.photomate3.R;

import animation.SeekAnimationThread;
import app.xmp.corrections.MaskSettings;
import app.theme.StyleableAttributes;
import app.ui.CurrentValueCalculator;

import java.text.NumberFormat;

public class ButtonSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Preset colour lists for setBackgroundGradient; onDraw passes null positions to
     * LinearGradient, so each list is spread evenly from the left end of the track to the right
     * end.
     */
    public static final int[] COLORS_BLUE_YELLOW = {Color.BLUE, 0xFFFFFF55, Color.YELLOW};
    public static final int[] COLORS_GREEN_MAGENTA = {0xFF00FF00, 0xFFDDDDDD, 0xFFFF00FF};
    public static final int[] COLORS_TEAL_TO_LIGHT_GRAY = {0xFF222222, 0xFF666666, 0xFFDDDDDD};
    public static final int[] COLORS_LIGHT_GRAY_TO_TEAL = {0xFFDDDDDD, 0xFF666666, 0xFF222222};
    public static final int[] COLORS_GRAY_TEAL_GRAY = {0xFFDDDDDD, 0xFF222222, 0xFFDDDDDD};
    public static final int[] COLORS_GRAYSCALE_ASCENDING = {
            0xFF222222, 0xFF252525, 0xFF222222, 0xFF333333,
            0xFF222222, 0xFF444444, 0xFF222222, 0xFF666666,
            0xFF222222, 0xFF999999, 0xFF222222, 0xFFDDDDDD};
    public static final int[] COLORS_GRAYSCALE_DESCENDING = {
            0xFFDDDDDD, 0xFF222222, 0xFF999999, 0xFF222222,
            0xFF666666, 0xFF222222, 0xFF444444, 0xFF222222,
            0xFF333333, 0xFF222222, 0xFF252525, 0xFF222222};
    public static final int[] COLORS_MIXED_NEUTRAL = {
            0xFF222222, 0xFF442222, 0xFF224422, 0xFF222244,
            0xFF222222, 0xFFDD2222, 0xFF22DD22, 0xFF2222DD};
    public static final int[] COLORS_CYAN_RED = {Color.CYAN, Color.RED};
    public static final int[] COLORS_YELLOW_BLUE = {Color.YELLOW, Color.BLUE};
    public static final int[] COLORS_RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    public static final int[] COLORS_GRAY_PAIR = {0xFF555555, 0xFF555555};
    public final Context context;
    /**
     * Shared by the marker, thumb and end-button sections of onDraw; each section sets its own
     * style, colour and alpha before drawing, so later sections never inherit values from earlier
     * ones.
     */
    public final Paint trackPaint = new Paint();
    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path bubblePath = new Path();
    /**
     * Pixel sizes read once from dimension resources in the constructor.
     */
    public final int trackHeight;
    public final int markerWidth;
    public final int buttonThickness;
    public final float valueTextSize;
    public final int bubblePadding;
    public final float bubbleRadius;
    public final float thumbRadius;
    public final float thumbBorderWidth;
    /**
     * These literals are only the inputs to e9_2.a in the constructor, which replaces each field
     * with its result before any padding is computed.
     */
    public int sidePadding = 12;
    public int verticalPadding = 5;
    public int buttonSize = 13;
    public int innerPadding = 2;
    public int textColor;
    /**
     * The button step is getMax() / stepDivisor in integer division: max 200 gives a step of 2,
     * while max 50 gives 0, and the buttons then leave progress unchanged.
     */
    public int stepDivisor = 100;
    /**
     * The caller's listener; the listener registered with the framework is always this bar.
     */
    public SeekBar.OnSeekBarChangeListener externalChangeListener;
    /**
     * Set by a move far left of the view and cleared on ACTION_UP; while set, moves drive progress
     * from the raw screen X.
     */
    public boolean fullScreenDragging = false;
    public boolean allowFullScreenAdjusting = true;
    /**
     * True while an end button is held, so moves inside that zone are consumed and the double-tap
     * reset is skipped on the next ACTION_UP.
     */
    public boolean pressed = false;
    public long lastTapTime = 0;
    /**
     * Decided on each ACTION_DOWN; when false, SeekBar's own touch handling never sees the
     * gesture.
     */
    public boolean touchAllowed;
    public boolean locked = false;
    public Drawable lockIcon = null;
    /**
     * -1 means no default: no marker is drawn, setNextStep does not snap, formatValue counts from
     * 0 and a double tap does not move progress.
     */
    public int defaultValue = -1;
    public boolean drawCurrentValue = true;
    public boolean dragging;
    public float valueFactor = 1;
    public int correctValue;
    public int[] backgroundGradient;
    public String label;
    public MaskSettings livePreviewAdjustment = null;
    public CurrentValueCalculator currentValueCalculator;
    public int numberDigits = 2;
    public View.OnClickListener resetListener;

    /**
     * The padding fields are passed through e9_2.a before padding is computed. Each side then
     * reserves two sidePadding gaps plus one buttonSize for the end buttons (for example 12 + 13 +
     * 12 = 37 if the fields kept their literal values). The thumb offset is half its intrinsic
     * width.
     */
    public ButtonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        sidePadding = e9_2.a(this.context, sidePadding);
        verticalPadding = e9_2.a(this.context, verticalPadding);
        buttonSize = e9_2.a(this.context, buttonSize);
        innerPadding = e9_2.a(this.context, innerPadding);
        trackHeight = getResources().getDimensionPixelSize(R.dimen.seek_track_height);
        markerWidth = getResources().getDimensionPixelSize(R.dimen.seek_marker_width);
        buttonThickness = getResources().getDimensionPixelSize(R.dimen.seek_button_thickness);
        valueTextSize = getResources().getDimensionPixelSize(R.dimen.seek_value_text);
        bubblePadding = getResources().getDimensionPixelSize(R.dimen.seek_value_bubble_padding);
        bubbleRadius = getResources().getDimensionPixelSize(R.dimen.seek_value_bubble_radius);
        int padding = sidePadding * 2 + buttonSize;
        setPadding(padding, verticalPadding, padding, verticalPadding);
        Drawable thumb = this.context.getResources().getDrawable(R.drawable.button_seek_bar_thumb);
        setThumb(thumb);
        setThumbOffset(thumb.getIntrinsicWidth() / 2);
        setSplitTrack(false);
        thumbRadius = getResources().getDimensionPixelSize(R.dimen.seek_thumb_size) / 2f;
        thumbBorderWidth = getResources().getDimensionPixelSize(R.dimen.seek_thumb_border);

        // Index 6 supplies the default text colour; this array is recycled only after the attrs
        // block has run.
        TypedArray theme = getContext().getTheme().obtainStyledAttributes(StyleableAttributes.themeAttributes);

        // Index 6 refers to the entry at that position in StyleableAttributes.themeAttributes. The
        // default is transparent when the theme leaves it unset.
        textColor = theme.getColor(6, Color.TRANSPARENT);

        if (attrs != null) {
            // The bar starts locked only when the requiresFull attribute is true and
            // Gallery2.isFullVersion returns false; otherwise locked keeps its initial false.
            TypedArray arr = this.context.obtainStyledAttributes(attrs, new int[]{R.attr.requiresFull});
            if (arr.getBoolean(0, false)) {
                if (!Gallery2.isFullVersion(this.context)) {
                    locked = true;
                }
            }
            arr.recycle();
        }

        theme.recycle();
    }

    /**
     * Snaps to defaultValue when a step would jump past it. With default 50, progress 48 and step
     * +5, 53 would cross 50, so progress becomes 50. The next +5 press starts from 50, which is
     * neither below nor above the default, and moves to 55.
     */
    private void setNextStep(int nextStep) {
        if (defaultValue == -1) {
            setProgress(getProgress() + nextStep);
            return;
        }

        if ((getProgress() < defaultValue && (getProgress() + nextStep > defaultValue)) || (getProgress() > defaultValue) && (getProgress() + nextStep < defaultValue)) {
            setProgress(defaultValue);
            return;
        }

        setProgress(getProgress() + nextStep);
    }

    /**
     * diff = progress - (defaultValue, or 0 when unset) + correctValue. Example: progress 75,
     * default 50, correctValue 0, factor 1 gives "+25". With factor 100 and two digits the result
     * is "+0.25", using the default locale's separator. With factor 2, Math.round(12.5f) gives
     * "+13". A CurrentValueCalculator, when set, replaces all of this.
     */
    public final String formatValue(int progress) {
        if (currentValueCalculator != null) {
            return currentValueCalculator.getCurrentValue(progress);
        }

        int diff = progress - (defaultValue == -1 ? 0 : defaultValue) + correctValue;

        String result;

        // A factor of 10 or more gives fixed decimals using exactly numberDigits digits; any other
        // factor except 1, including values below 1, is rounded to a whole number.
        if (valueFactor >= 10) {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(numberDigits);
            format.setMinimumFractionDigits(numberDigits);
            result = format.format(diff / valueFactor);
        } else if (valueFactor != 1) {
            result = String.valueOf(Math.round(diff / valueFactor));
        } else {
            result = String.valueOf(diff);
        }

        // A plus sign is added only when the reference value exceeds correctValue, so with no
        // default and correctValue 0 positive values get no sign.
        if (diff > 0 && (defaultValue == -1 ? 0 : defaultValue) > correctValue) {
            result = "+" + result;
        }

        return result;
    }

    public void setStepSize(int stepDivisor) {
        this.stepDivisor = stepDivisor;
    }

    public void setAllowFullScreenAdjusting(boolean allowFullScreenAdjusting) {
        this.allowFullScreenAdjusting = allowFullScreenAdjusting;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDrawCurrentValue(boolean draw) {
        this.drawCurrentValue = draw;
        invalidate();
    }

    /**
     * Redraws this view and every ancestor. The walk ends when getParent returns null, or when a
     * parent is not a View and the cast inside the loop throws.
     */
    public final void invalidateHierarchy() {
        invalidate();

        // Invalidate every ancestor up to the first parent that is not a View.
        View parent = (View) getParent();
        while (parent != null) {
            parent.invalidate();
            try {
                parent = (View) parent.getParent();
            } catch (Throwable ignored) {
                break;
            }
        }
    }

    public void setCorrectValue(int correctValue) {
        this.correctValue = correctValue;
    }

    public void setValueFactor(float factor) {
        this.valueFactor = factor;
    }

    public void setNumberDigits(int digits) {
        numberDigits = digits;
    }

    /**
     * Stores the caller's listener and registers this bar with the framework, so every progress
     * change is routed through onProgressChanged here. Passing null only stops the forwarding;
     * this bar stays registered.
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.externalChangeListener = onSeekBarChangeListener;
        super.setOnSeekBarChangeListener(this);
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return externalChangeListener;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ancestors are redrawn as well as this view because onAttachedToWindow turns off the
        // parent's clipping and the bubble can extend past the bar's bounds.
        invalidateHierarchy();
        if (externalChangeListener != null) {
            externalChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (externalChangeListener != null) {
            externalChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (externalChangeListener != null) {
            externalChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Restores the listener and formatting settings to their initial values; defaultValue, label,
     * gradient and lock state are left as they are.
     */
    public final void resetState() {
        setOnSeekBarChangeListener(null);
        setValueFactor(1);
        setCorrectValue(0);
        setOnCurrentValueCalculator(null);
        numberDigits = 2;
    }

    public MaskSettings getLivePreviewAdjustment() {
        return livePreviewAdjustment;
    }

    public void setLivePreviewAdjustment(MaskSettings livePreviewAdjustment) {
        this.livePreviewAdjustment = livePreviewAdjustment;
    }

    public void setOnCurrentValueCalculator(CurrentValueCalculator currentValueCalculator) {
        this.currentValueCalculator = currentValueCalculator;
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            invalidate();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabel(int resource) {
        this.label = getContext().getString(resource);
    }

    /**
     * The progress drawable is replaced by a transparent one so that only the gradient band drawn
     * in onDraw shows under the thumb.
     */
    public void setBackgroundGradient(int[] colors) {
        this.backgroundGradient = colors;
        setProgressDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        invalidate();
    }

    public final void animateTo(ButtonSeekBar seekBar, int v) {
        new SeekAnimationThread(this, seekBar, v, 2).start();
    }

    /**
     * The alpha is based on isEnabled() after the super call, so a disabled bar draws at half
     * opacity.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!isEnabled()) {
            setAlpha(0.5f);
        } else {
            setAlpha(1);
        }
    }

    /**
     * These overrides turn every partial or drawable-driven invalidation into a full redraw, so
     * text, marker and bubble drawn away from the changed area are always repainted.
     */
    @Override
    public final void drawableStateChanged() {
        invalidate();
    }

    @Override
    public final void invalidate(Rect dirty) {
        invalidate();
    }

    @Override
    public final void invalidate(int l, int t, int r, int b) {
        invalidate();
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        invalidate();
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * super.onDraw is never called, so the thumb and progress drawables set on the bar are not
     * painted; everything visible comes from the steps below, in this order, with later steps
     * drawn over earlier ones.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (backgroundGradient != null && getWidth() > 0) {
            int centerY = getCenterY();
            int radius = Math.max(2, trackHeight / 2);
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            if (right > left) {
                RectF bounds = new RectF(left, centerY - radius, right, centerY + radius);
                gradientPaint.setShader(null);
                // Keeps the RGB of textColor and replaces its alpha with 0x2E, giving a faint
                // backing under the gradient in the text colour.
                gradientPaint.setColor((textColor & 0x00FFFFFF) | 0x2E000000);
                canvas.drawRoundRect(bounds, radius, radius, gradientPaint);
                // LinearGradient needs at least two colours, so a single-colour list is doubled
                // into a flat band.
                int[] basket = backgroundGradient.length == 1
                        ? new int[]{backgroundGradient[0], backgroundGradient[0]}
                        : backgroundGradient;
                gradientPaint.setColor(Color.WHITE);
                gradientPaint.setShader(new LinearGradient(left, 0, right, 0, basket, null, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(bounds, radius, radius, gradientPaint);
                gradientPaint.setShader(null);
            }
        }

        // The marker is hidden when progress sits on the default. Its x is default/max across the
        // track width minus the marker width, so it stays inside the track. Its alpha grows with
        // distance: max 100, default 50, progress 100 gives 120 + 0.5 × 135 = 187.
        if (defaultValue != -1 && defaultValue != getProgress()) {
            int width = getWidth() - getPaddingRight() - getPaddingLeft() - markerWidth;
            float markerPosition = (float) defaultValue / (float) getMax();
            float markerVisibility = (float) Math.abs(getProgress() - defaultValue) / (float) getMax();

            int trackY = getCenterY();
            float trackHalfHeight = trackHeight / 2f + e9_2.a(getContext(), 2f);
            float top = trackY - trackHalfHeight;
            float bottom = trackY + trackHalfHeight;

            float leftPosition = width * markerPosition + getPaddingLeft();
            float rightPosition = leftPosition + markerWidth;
            float radius = markerWidth / 2f;

            TypedValue tv = new TypedValue();
            // The theme's colorSecondary is used if it resolves; otherwise the colour resource of
            // the same name is used.
            if (getContext().getTheme().resolveAttribute(R.attr.colorSecondary, tv, true)) {
                trackPaint.setColor(tv.data);
            } else {
                trackPaint.setColor(getContext().getColor(R.color.colorSecondary));
            }
            trackPaint.setAlpha((int) (120f + markerVisibility * 135f));
            canvas.drawRoundRect(new RectF(leftPosition, top, rightPosition, bottom), radius, radius, trackPaint);
            trackPaint.setAlpha(255);
        }

        if (getWidth() > 0) {
            float thumbX = getThumbPosition();
            float thumbY = getCenterY();
            float strokeHalf = thumbBorderWidth / 2f;
            // The fill radius is reduced by half the stroke so that the outer edge of the white
            // border lands on thumbRadius: a radius of 12 with a border of 2 draws at 11, and the
            // stroke spans 10 to 12.
            float fillRadius = thumbRadius - strokeHalf;
            if (fillRadius > 0) {
                trackPaint.setAntiAlias(true);
                trackPaint.setAlpha(255);
                trackPaint.setStyle(Paint.Style.FILL);
                trackPaint.setColor(Color.BLACK);
                canvas.drawCircle(thumbX, thumbY, fillRadius, trackPaint);
                trackPaint.setStyle(Paint.Style.STROKE);
                trackPaint.setStrokeWidth(thumbBorderWidth);
                trackPaint.setColor(Color.WHITE);
                canvas.drawCircle(thumbX, thumbY, fillRadius, trackPaint);
                trackPaint.setStyle(Paint.Style.FILL);
            }
        }

        if (drawCurrentValue) {
            String value = formatValue(getProgress());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(textColor);

            float size = e9_2.a(getContext(), 13f);
            // The text shrinks by 10% per pass until it is narrower than the available width. On
            // bars narrower than e9_2.a(getContext(), 200f), the text uses the full width minus
            // sidePadding on each side, so it may run over the button zones.
            if (!dragging) {
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                if (label != null) {
                    value = label + " " + value;
                }
                int posx = getPaddingLeft();

                if (getWidth() < e9_2.a(getContext(), 200f)) {
                    width = getWidth() - sidePadding * 2;
                    posx = sidePadding;
                }

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(size);
                float dist = paint.measureText(value);
                while (dist >= width) {
                    paint.setTextSize(paint.getTextSize() * 0.9f);
                    dist = paint.measureText(value);
                }

                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Subtracting half of ascent + descent centres the glyphs on the track line; the
                // next step then raises the text above it.
                float textY = getCenterY() - (metrics.ascent + metrics.descent) / 2f;
                textY -= e9_2.a(getContext(), 13f);
                canvas.drawText(value, posx, textY, paint);
            } else {
                Paint bubbleText = new Paint(Paint.ANTI_ALIAS_FLAG);
                TypedValue tv1 = new TypedValue();
                if (getContext().getTheme().resolveAttribute(R.attr.colorOnPrimary, tv1, true)) {
                    bubbleText.setColor(tv1.data);
                } else {
                    bubbleText.setColor(Color.WHITE);
                }
                bubbleText.setTextAlign(Paint.Align.CENTER);
                bubbleText.setTextSize(valueTextSize);

                Paint.FontMetrics metrics = bubbleText.getFontMetrics();
                float textWidth = bubbleText.measureText(value);
                float bubbleCenterX = getThumbPosition();
                float gap = 3f;
                float bubbleBottom = getCenterY() - trackHeight / 2 - bubblePadding * 0.7f -
                        e9_2.a(getContext(), gap);
                float bubbleHalfWidth = textWidth / 2f + bubblePadding;
                float bubbleHeight = metrics.descent - metrics.ascent + bubblePadding;
                float bubbleTop = bubbleBottom - bubbleHeight;
                // Clamped so the bubble stays inside the view horizontally: with a half-width of
                // 30 and the thumb at x = 10, the centre moves to 30.
                bubbleCenterX = Math.max(bubbleHalfWidth, Math.min(bubbleCenterX, getWidth() - bubbleHalfWidth));

                RectF bubbleRect = new RectF(bubbleCenterX - bubbleHalfWidth, bubbleTop, bubbleCenterX + bubbleHalfWidth, bubbleBottom);
                Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                TypedValue tv2 = new TypedValue();
                if (getContext().getTheme().resolveAttribute(R.attr.colorPrimary, tv2, true)) {
                    bubblePaint.setColor(tv2.data);
                } else {
                    bubblePaint.setColor(getContext().getColor(R.color.colorPrimary));
                }
                bubblePaint.setShadowLayer(e9_2.a(getContext(), 3f), 0f, e9_2.a(getContext(), 1f), 0x78000000);

                bubblePath.reset();
                bubblePath.addRoundRect(bubbleRect, bubbleRadius, bubbleRadius, Path.Direction.CW);
                // The arrow stays under the thumb but is kept at least 0.7 × bubblePadding inside
                // the bubble's edges, so it never sits on a rounded corner.
                float arrowCenter = Math.max(bubbleRect.left + bubblePadding * 0.7f, Math.min(getThumbPosition(), bubbleRect.right - bubblePadding * 0.7f));
                float arrowBase = bubbleBottom - 1f;
                bubblePath.moveTo(arrowCenter - bubblePadding * 0.7f, arrowBase);
                bubblePath.lineTo(arrowCenter + bubblePadding * 0.7f, arrowBase);
                bubblePath.lineTo(arrowCenter, bubbleBottom + bubblePadding * 0.7f);
                bubblePath.close();
                canvas.drawPath(bubblePath, bubblePaint);
                // The baseline is chosen so that the text's ascent-to-descent box is centred
                // within bubbleHeight.
                canvas.drawText(value, bubbleCenterX, bubbleTop + (bubbleHeight - (metrics.descent - metrics.ascent)) / 2f - metrics.ascent, bubbleText);
            }
        }

        // The end buttons use round-capped strokes in the text colour: the left one is a single
        // horizontal line, and the right one adds a vertical line through its centre (posx).
        trackPaint.setColor(textColor);
        trackPaint.setAlpha(255);
        trackPaint.setAntiAlias(true);

        int posy = getCenterY();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint.setStrokeWidth(buttonThickness);
        canvas.drawLine(sidePadding, posy, sidePadding + buttonSize, posy, trackPaint);
        int posx = getWidth() - sidePadding - buttonSize / 2;
        canvas.drawLine(getWidth() - sidePadding - buttonSize, posy, getWidth() - sidePadding, posy, trackPaint);
        canvas.drawLine(posx, posy - buttonSize / 2, posx, posy + buttonSize / 2, trackPaint);

        trackPaint.setStyle(Paint.Style.FILL);

        if (locked) {
            // The icon is loaded and tinted on the first locked draw and reused afterwards. It is
            // 3/4 of buttonSize (39 gives 29) and sits in the top-right corner.
            if (lockIcon == null) {
                lockIcon = context.getDrawable(R.drawable.ic_lock_closed);
                if (lockIcon != null) {
                    lockIcon.setTint(context.getResources().getColor(R.color.colorSecondary));
                }
            }

            int lockSize = buttonSize * 3 / 4;
            int left = getWidth() - sidePadding;
            int top = getPaddingTop() / 2;
            lockIcon.setBounds(left - lockSize, top, left, top + lockSize);
            lockIcon.draw(canvas);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Turning off the parent's clipping lets the bubble and its shadow draw above the bar's
        // own bounds.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    /**
     * The midpoint of the area between the top and bottom padding: a height of 50 with padding of
     * 5 on each side gives 20 + 5 = 25.
     */
    public final int getCenterY() {
        return (getHeight() - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop();
    }

    /**
     * Maps progress linearly across the padded width: left padding 60, width 400, right padding 60
     * and progress 25 of 100 give 60 + 0.25 × 280 = 130.
     */
    public float getThumbPosition() {
        float xAnchor = getPaddingLeft();
        return xAnchor + (float) getProgress() / (float) getMax() * (getWidth() - getPaddingRight() - getPaddingLeft());
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int padding = sidePadding * 2 + buttonSize;
        // Padding is reapplied on every layout, so padding set from outside does not last past the
        // next layout pass.
        setPadding(padding, verticalPadding, padding, verticalPadding);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    public void setFullScreenProgress(MotionEvent event) {
        // Motion range 0 is the X axis. The raw X fraction is stretched by 1.1 and shifted by
        // -0.05, so a fraction of 0.5 stays at 0.5, while 0 and 1 map to -0.05 and 1.05.
        // setProgress clamps these, so the ends are reached slightly before the screen edges.
        float factor = event.getDevice().getMotionRange(0).getMax();
        float pos = event.getRawX() / factor;

        pos = pos * 1.1f - 0.05f;
        Log.d("event", "" + event.getRawX() + "/" + factor + " = " + (int) (pos * getMax()));
        setProgress((int) (pos * getMax()));

        if (externalChangeListener == null) {
            return;
        }
        // The external listener is called directly with fromUser true; the setProgress call above
        // also reaches it through this bar's onProgressChanged.
        externalChangeListener.onProgressChanged(this, getProgress(), true);

    }

    public void setOnResetListener(View.OnClickListener listener) {
        resetListener = listener;
    }

    /**
     * The checks run in a set order: ACTION_UP handles the double tap and the end of a full-screen
     * drag, then the two button zones, then the thumb-distance decision on ACTION_DOWN, then
     * full-screen moves. Anything left goes to SeekBar only when touchAllowed is true.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean fullScreenDraggingBefore = fullScreenDragging;
            fullScreenDragging = false;
            dragging = false;
            invalidateHierarchy();
            // A quick second tap resets to the default value
            if (isEnabled() && !pressed && System.currentTimeMillis() - lastTapTime < 500) {
                // The tap time is stored only when no reset happens, so a third tap within 500 ms
                // of the first tap also resets.
                if (defaultValue != -1) {
                    setProgress(defaultValue);
                }
                if (getOnSeekBarChangeListener() != null) {
                    getOnSeekBarChangeListener().onStopTrackingTouch(this);
                }
                if (resetListener != null) {
                    resetListener.onClick(this);
                }
                return true;
            }
            lastTapTime = System.currentTimeMillis();
            if (fullScreenDraggingBefore) {
                if (externalChangeListener == null) {
                    return true;
                }

                externalChangeListener.onStopTrackingTouch(this);
                return true;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            invalidateHierarchy();
        }

        // The left zone covers x from the view's edge to sidePadding + buttonSize. A press clamps
        // at 0 before stepping and reports each step through onStopTrackingTouch.
        if (x <= sidePadding + buttonSize && isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                int stepSize = getMax() / stepDivisor;
                if (getProgress() - stepSize < 0) {
                    setProgress(0);
                } else {
                    setNextStep(-stepSize);
                }
                if (externalChangeListener != null) {
                    externalChangeListener.onStopTrackingTouch(this);
                }
                pressed = true;
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                pressed = false;
                if (externalChangeListener != null) {
                    externalChangeListener.onStopTrackingTouch(this);
                }
                return true;
            }
            // Moves during a button press are consumed here so they do not drag the thumb.
            if (pressed) {
                return true;
            }
        }

        if (x >= getWidth() - (sidePadding + buttonSize)) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Unlike the left zone, a press here when the bar is disabled still sets pressed
                // and consumes the event, but it does not change progress.
                if (isEnabled()) {
                    int max = getMax();
                    int stepSize = getMax() / stepDivisor;
                    if (getProgress() + stepSize > max) {
                        setProgress(max);
                    } else {
                        setNextStep(stepSize);
                    }
                    if (externalChangeListener != null) {
                        externalChangeListener.onStopTrackingTouch(this);
                    }
                }
                pressed = true;
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                pressed = false;
                if (externalChangeListener != null) {
                    externalChangeListener.onStopTrackingTouch(this);
                }
                return true;
            }
            if (pressed) {
                return true;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            pressed = false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.d("device source", event.getDevice().getName());
            // Drags are allowed for devices whose name contains "mouse", or when the press lands
            // within five thumb widths of the thumb (24 px wide gives 120 px); otherwise a press
            // far from the thumb does not make it jump.
            touchAllowed = event.getDevice().getName().toLowerCase().contains("mouse") || Math.abs(x - getThumbPosition()) < getThumb().getIntrinsicWidth() * 5;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = true;
            // A move more than e9_2.a(context, 50f) to the left of the view's left edge turns on
            // full-screen mode, which stays on until ACTION_UP.
            if (allowFullScreenAdjusting && isEnabled() && event.getX() < -e9_2.a(context, 50f)) {
                fullScreenDragging = true;
            }
            if (fullScreenDragging) {
                setFullScreenProgress(event);
                return true;
            }
        }

        if (touchAllowed) {
            return super.onTouchEvent(event);
        }

        return true;
    }


}
