/*
 * Sets the bundled OXYGEN_BOLD.TTF asset as the typeface of an EditText, so the font applies
 * wherever the widget is inflated from XML.
 */
package com.torletec.zing.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class OXYGEN_BOLD_EditText extends EditText 
{
	@SuppressWarnings("unused")
    public OXYGEN_BOLD_EditText(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    
        setTypeface(Typeface.createFromAsset(context.getAssets() , "OXYGEN_BOLD.TTF"));
	}
}
