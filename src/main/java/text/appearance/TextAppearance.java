/*
 * Reads text styling from a style resource and applies it to a TextPaint, resolving the typeface
 * in stages. updateDrawState calls applyToPaint, which either uses a typeface already resolved
 * from the font resource or applies a fallback from ensureTypeface at once and starts loadFont,
 * whose PaintFontCallback reapplies the real font when it arrives. fontResolved is shared state:
 * once set, tryLoadFromResources returns true and loadFont answers synchronously without a new
 * request.
 */
package text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.p9_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.q9_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.r9_2;

import base.TextStyleables;
import font.FontStyleables;
import graphics.PaintHelper;
import res.FontRequestCallback;
import res.FontResources;
import theme.ThemeStyleables;

import org.xmlpull.v1.XmlPullParser;

public final class TextAppearance {

    public float textSize;

    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public final int textStyle;
    /**
     * Set by every final outcome: a loaded font, no font resource, a failed request or an
     * exception.
     */
    public boolean fontResolved = false;

    @Nullable public String fontVariationSettings;

    @FontRes public final int fontResId;
    @Nullable public final String fontFamily;
    public final int typefaceIndex;
    /**
     * Limits parsing the font XML for a family name to once per instance.
     */
    public boolean fontFamilyChecked = false;

    public final float letterSpacing;
    public final boolean hasLetterSpacing;

    public Typeface typeface;

    public TextAppearance(@NonNull Context context, @StyleRes int resId) {
        // Attributes are read by position, so each index must match the order of
        // TextStyleables.textAppearance.
        TypedArray a = context.obtainStyledAttributes(resId, TextStyleables.textAppearance);

        textSize = a.getDimension(0, 0);

        textColor = p9_2.a(context, a, 3);
        p9_2.a(context, a, 4);
        p9_2.a(context, a, 5);

        textStyle = a.getInt(2, 0);
        typefaceIndex = a.getInt(1, 1);
        // Index 12 wins over 10 when present; fontResId is 0 when the chosen attribute is not a
        // resource reference.
        int fontFamilyIndex = a.hasValue(12) ? 12 : 10;
        fontResId = a.getResourceId(fontFamilyIndex, 0);
        fontFamily = a.getString(fontFamilyIndex);
        a.getBoolean(14, false);

        shadowColor = p9_2.a(context, a, 6);
        shadowDx = a.getFloat(7, 0);
        shadowDy = a.getFloat(8, 0);
        shadowRadius = a.getFloat(9, 0);

        a.recycle();

        a = context.obtainStyledAttributes(resId, ThemeStyleables.textAppearanceExtras);
        // Tracked separately so an explicit 0 is still applied, while an absent value leaves the
        // paint's spacing alone.
        hasLetterSpacing = a.hasValue(0);
        letterSpacing = a.getFloat(0, 0);

        if (Build.VERSION.SDK_INT >= 26) {
            // Read only on API 26 and above, preferring index 3 over 1; otherwise the field stays
            // null.
            fontVariationSettings = a.getString(a.hasValue(3) ? 3 : 1);
        }

        a.recycle();
    }

    /**
     * Precedence is a typeface already set, then the fontFamily string, then typefaceIndex; the
     * index switch runs only while typeface is still null.
     */
    public void ensureTypeface() {
        if (typeface == null) {
            if (fontFamily != null) {
                // Make fontFamily take priority over typefaceIndex
                typeface = Typeface.create(fontFamily, textStyle);
            }
        }
        if (typeface == null) {
            // 1 is sans serif, 2 serif, 3 monospace and any other value the default face; the
            // chosen face is then restyled with textStyle.
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;

                case 2:
                    typeface = Typeface.SERIF;
                    break;

                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;

                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Without a font resource, or once resolved, callbackIn.b gets the current typeface with the
     * synchronous flag set. Otherwise a FontLoadCallback request starts; a restricted context
     * hands it to failAsync with -4, and a missing resource or any other exception marks the font
     * resolved and reports 1 or -3 through callbackIn.a.
     */
    public void loadFont(@NonNull Context context, @NonNull q9_2 callbackIn) {
        if (!tryLoadFromResources(context)) {
            ensureTypeface();
        }

        if (fontResId == 0) {
            fontResolved = true;
        }
        if (fontResolved) {
            callbackIn.b(typeface, true /* fontResolvedSynchronously */);
            return;
        }

        try {
            FontRequestCallback fontCallback = new FontLoadCallback(this, callbackIn);
            if (context.isRestricted()) {
                fontCallback.failAsync(-4);
                return;
            }
            FontResources.loadFont(
                    context,
                    fontResId,
                    new TypedValue(),
                    0,
                    fontCallback,
                    false,
                    false);
        } catch (Resources.NotFoundException e) {
            fontResolved = true;
            callbackIn.a(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontResolved = true;
            callbackIn.a(-3);
        }
    }

    /**
     * With a font resource it tries a cached load without a callback, then, on the first call
     * only, the family name from the font XML; a name resolving to Typeface.DEFAULT counts as not
     * found. Returns false when there is no resource or both attempts fail, leaving the typeface
     * to ensureTypeface.
     */
    public boolean tryLoadFromResources(@NonNull Context context) {
        if (fontResolved) {
            return true;
        }

        if (fontResId != 0) {
            Typeface typeface = null;
            // Try the cached font resource first, then fall back to the family name declared in
            // the font XML.
            if (!context.isRestricted()) {
                typeface = FontResources.loadFont(
                        context,
                        fontResId,
                        new TypedValue(),
                        0 /* style */,
                        null /* callback */,
                        false /* isRequestFromLayoutInflator */,
                        true /* isCached */);
            }
            if (typeface != null) {
                this.typeface = typeface;
                fontResolved = true;
                return true;
            }

            if (!fontFamilyChecked) {
                fontFamilyChecked = true;
                Resources resources = context.getResources();
                final String fontFamilyName = getFontFamilyName(resources, fontResId);

                if (fontFamilyName != null) {
                    Typeface familyTypeface = Typeface.create(fontFamilyName, Typeface.NORMAL);
                    if (familyTypeface != Typeface.DEFAULT) {
                        typeface = Typeface.create(familyTypeface, textStyle);
                    }
                }
            }
            if (typeface != null) {
                this.typeface = typeface;
                fontResolved = true;
                return true;
            }
        }
        return false;
    }

    /**
     * This retrieves the font family name from Resources. If this is a file-based font, null is
     * returned. To determine if this is file-based, use {@link Resources#getResourceTypeName(int)}.
     */
    private static String getFontFamilyName(Resources resources, @FontRes int fontResourceId) {
        String fontFamilyName = null;

        if (fontResourceId != 0
                && resources.getResourceTypeName(fontResourceId).equals("font")) {

            try {
                XmlResourceParser parser = resources.getXml(fontResourceId);

                // Scans parser events up to the first font-family start tag and reads its
                // attribute at index 6; without such a tag, or if parsing throws, the result stays
                // null.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG
                            && parser.getName().equals("font-family")) {
                        TypedArray a = resources.obtainAttributes(
                                Xml.asAttributeSet(parser), FontStyleables.fontFamily);
                        String name = a.getString(6);
                        a.recycle();
                        fontFamilyName = name;
                        break;
                    }
                    parser.next();
                }
            } catch (Throwable e) {
                // An unreadable font XML simply yields no family name.
            }
        }
        return fontFamilyName;
    }

    public void updateDrawState(
            @NonNull Context context, @NonNull TextPaint textPaint, @NonNull q9_2  callback) {

        applyToPaint(context, textPaint, callback);

        ColorStateList textColor = this.textColor;
        // The color follows the paint's drawableState, falls back to the list's default color, and
        // is black when no list was set.
        textPaint.setColor(
                textColor != null
                        ? textColor.getColorForState(
                                textPaint.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);

        final float shadowRadius = this.shadowRadius;
        final float shadowDx = this.shadowDx;
        final float shadowDy = this.shadowDy;
        final ColorStateList shadowColor = this.shadowColor;

        final int shadowColorValue;
        if (shadowColor != null) {
            shadowColorValue =
                    shadowColor.getColorForState(
                            textPaint.drawableState, shadowColor.getDefaultColor());
        } else {
            shadowColorValue = 0;
        }
        // With no shadow color list the color is 0; a zero radius, the default when unset, removes
        // the shadow layer.
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);
    }

    public void applyToPaint(
            @NonNull Context context, @NonNull TextPaint textPaint, @NonNull q9_2 callback) {
        // When the font is already resolved it is applied directly. Otherwise a fallback is
        // applied now and loadFont reapplies the result through PaintFontCallback; with no font
        // resource that happens synchronously, so the paint is set twice and callback.b runs
        // before this method returns.
        if (tryLoadFromResources(context) && fontResolved && typeface != null) {
            applyTypeface(context, textPaint, typeface);
        } else {
            ensureTypeface();
            applyTypeface(context, textPaint, typeface);
            loadFont(context, new PaintFontCallback(this, context, textPaint, callback));
        }
    }

    public void applyTypeface(@NonNull Context context, @NonNull TextPaint paint, @NonNull Typeface typeface) {
        // A non-null result from r9_2.a replaces the argument; on null the given typeface is used
        // as is.
        Typeface newTypeface = r9_2.a(context.getResources().getConfiguration(), typeface);
        if (newTypeface != null) {
            typeface = newTypeface;
        }

        paint.setTypeface(typeface);
        // Fake the style bits the typeface itself does not provide
        int fake = (~typeface.getStyle()) & textStyle;
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX(((fake & Typeface.ITALIC) != 0) ? -0.25f : 0.f);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= 26) {
            PaintHelper.setFontVariationSettings(paint, fontVariationSettings);
        }
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
