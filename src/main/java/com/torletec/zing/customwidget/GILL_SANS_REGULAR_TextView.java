/*
 * Defines a TextView that sets its typeface to the GILL_SANS_REGULAR.TTF asset when inflated from
 * layout XML with attributes.
 */
package com.torletec.zing.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GILL_SANS_REGULAR_TextView extends TextView 
{
	@SuppressWarnings("unused")
    public GILL_SANS_REGULAR_TextView(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    
        setTypeface(Typeface.createFromAsset(context.getAssets() , "GILL_SANS_REGULAR.TTF"));
	}
}
