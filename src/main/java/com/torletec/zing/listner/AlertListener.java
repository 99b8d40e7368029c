package com.torletec.zing.listner;

/**
 * Callbacks for an alert's buttons; requestCode tells which prompt was answered.
 */
public interface AlertListener {
    public void NegativeButtonPressed(int responseCode, String requestCode);

    public void PositiveButtonPressed(int responseCode, String requestCode);

    public void Alert_TryAgain(int responseCode);
}
