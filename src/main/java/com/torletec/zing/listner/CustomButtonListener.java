/*
 * Callbacks for a button press at a position and for a picked date.
 */
package com.torletec.zing.listner;

import android.view.View;

public interface CustomButtonListener {
    public void onButtonClick(int position, String type, View view);
    public void onDateSet(int year, int month, int date, int type);
    
}
