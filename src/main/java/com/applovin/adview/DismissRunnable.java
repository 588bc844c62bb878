/*
 * Runnable wrapper that dismisses the given dialog each time it is run.
 */
package com.applovin.adview;

final class DismissRunnable implements Runnable
{
    private AdDialog dialog;

    DismissRunnable(final AdDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        dialog.dismiss();
    }
}
