/*
 * Sets the bundled OXYGEN_BOLD.TTF asset as the typeface of a TextView, so the font applies
 * wherever the widget is inflated from XML.
 */
package com.torletec.zing.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OXYGEN_BOLD_TextView extends TextView 
{
	@SuppressWarnings("unused")
    public OXYGEN_BOLD_TextView(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    
        setTypeface(Typeface.createFromAsset(context.getAssets() , "OXYGEN_BOLD.TTF"));
	}
}
