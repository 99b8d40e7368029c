package com.torletec.zing.listner;

import android.view.View;

/**
 * Callbacks for a custom button click and a chosen date.
 */
public interface CustomButtonListener {
    public void onButtonClick(int type, String id, View date);
    public void onDateSet(int year, int month, int date, int flag);
    
}
