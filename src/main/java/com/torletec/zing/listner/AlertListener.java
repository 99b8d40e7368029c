package com.torletec.zing.listner;

/**
 * Callbacks for an alert's buttons; type tells which prompt was answered.
 */
public interface AlertListener {
    public void NegativeButtonPressed(int type, String msg);

    public void PositiveButtonPressed(int type, String msg);

    public void Alert_TryAgain(int type);
}
