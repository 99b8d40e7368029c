/*
 * Defines an EditText that sets its typeface to the GILL_SANS_REGULAR.TTF asset when inflated from
 * layout XML with attributes.
 */
package com.torletec.zing.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class GILL_SANS_REGULAR_EditText extends EditText 
{
	@SuppressWarnings("unused")
    public GILL_SANS_REGULAR_EditText(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    
        setTypeface(Typeface.createFromAsset(context.getAssets() , "GILL_SANS_REGULAR.TTF"));
	}
}
