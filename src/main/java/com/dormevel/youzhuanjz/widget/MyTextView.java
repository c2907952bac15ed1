/*
 * Custom TextView that reads the textTypeFace resource id from the textface styleable and applies
 * the matching font when the id is one getTypeFace recognises. The font is loaded from assets once
 * and cached in a static field.
 */
package com.dormevel.youzhuanjz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;

public class MyTextView extends TextView {

    private Context context;
    private static Typeface typeface1;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray types=context.obtainStyledAttributes(attrs,R.styleable.textface);
        // A value of -1 means the attribute was not set, so the view keeps its default typeface.
        int resId = types.getResourceId(R.styleable.textface_textTypeFace,-1);
        if(resId!=-1){
            Typeface typeface =getTypeFace(resId);
            if (typeface!=null)
            this.setTypeface(typeface);
        }
    }

    public Typeface getTypeFace(int strId){
        Typeface typeface=null;
        switch (strId){
            case R.string.typeface1:
                // The cache is static and shared by every instance; the asset path is "fonts/"
                // followed by the text of the string resource.
                if (typeface1==null )
                    typeface1 = Typeface.createFromAsset(this.context.getAssets(),"fonts/" + this.context.getString(strId));
                typeface=typeface1;
                break;
        }

        return typeface;
    }
}
