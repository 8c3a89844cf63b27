package com.dormenix.wifi_camera;

/**
 * Runs on the UI thread. Nulling the field keeps onDestroy from dismissing the dialog a second
 * time.
 */
class DismissBrowseDialogTask implements Runnable {
    final PlayerActivity outer;

    DismissBrowseDialogTask(PlayerActivity activity) {
        this.outer = activity;
    }

    public void run() {
        if(this.outer.browseDialog != null) {
            this.outer.browseDialog.dismiss();
            this.outer.browseDialog = null;
        }

    }
}
