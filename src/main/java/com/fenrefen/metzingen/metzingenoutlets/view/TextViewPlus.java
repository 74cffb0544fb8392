/*
 * A TextView that reads a font file name from its XML attributes and loads that font from the
 * app's "fonts/" assets folder.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class TextViewPlus extends TextView {

    /**
     * The code-only constructor applies no font; call loadTypeface to set one.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFontAttributes(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFontAttributes(context, attrs);
    }


    private void applyFontAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewPlus);

        // Index 0 is the first attribute in R.styleable.TextViewPlus; an unset attribute gives
        // null.
        String assetFontName = typedArray.getString(0);

        this.loadTypeface(context, assetFontName);

        // The TypedArray must be recycled after use; the font name has already been read, so
        // recycling after the font loads changes nothing.
        typedArray.recycle();

    }

    public boolean loadTypeface(Context context, String assetFontName) {

        Typeface typeface;

        // Any exception from loading is logged and reported as false, and the current typeface
        // stays in place.
        try {
            typeface =
                    Typeface.createFromAsset(
                            context.getAssets(), "fonts/" + assetFontName);
        } catch (Exception e) {

            Log.e("TextView", "Could not get typeface: "
                    + e.getMessage());

            return false;

        }

        setTypeface(typeface);

        return true;
    }


}
