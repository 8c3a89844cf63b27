/*
 * Closes PlayerActivity's loading dialog through the activity's own field, so any number of runs
 * dismisses it at most once.
 */
package com.dormenix.wifi_camera;

/**
 * Runs on the UI thread. Nulling the field keeps onDestroy from dismissing the dialog a second
 * time.
 */
class DismissLoadingDialogTask implements Runnable {
    final PlayerActivity outer;

    DismissLoadingDialogTask(PlayerActivity activity) {
        this.outer = activity;
    }

    public void run() {
        if(this.outer.loadingDialog != null) {
            this.outer.loadingDialog.dismiss();
            this.outer.loadingDialog = null;
        }

    }
}
