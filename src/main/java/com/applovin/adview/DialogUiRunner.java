package com.applovin.adview;

/**
 * Show on the ui thread
 */
class DialogUiRunner
{
    final AdDialog dialog;

    DialogUiRunner(final AdDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Show on the ui thread
     */
    public void showOnUiThread()
    {
        // Posts the dialog's own show runnable, which runs at once when already on the UI thread.
        dialog.activity.runOnUiThread( dialog.showRunnable );
    }
}
