/*
 * Builds a list of plain file names from two folders and shows a placeholder view when the list is
 * empty. MyApp.browseMode chooses the folders: the card folders for 2, the phone folders
 * otherwise. Back replaces this screen with a new PlayerActivity. createLoadingDialog is a shared
 * helper that makes a dialog only code can close.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.joyhonest.fxd_wifi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists by name the photos and videos of the place that MyApp.browseMode names: 0 the phone's, 2
 * the card's. PlayerActivity finished itself when it opened this screen, so Back starts it again.
 */
public class Brow_Select extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_select);
        MyApp app = MyApp.getInstance();
        List<String> names = new ArrayList<>();
        // Any mode other than 2, not just 0, lists the phone's folders. Photos are added before
        // videos, so the list keeps that grouping.
        if (app.browseMode == 2) {
            addNames(names, app.photoDir);
            addNames(names, app.videoDir);
        } else {
            addNames(names, app.phonePhotoDir);
            addNames(names, app.phoneVideoDir);
        }
        ListView list = (ListView) findViewById(R.id.file_list);
        // The ListView shows this view while the adapter has no items, for example when both
        // folders are missing.
        list.setEmptyView(findViewById(R.id.no_files));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private static void addNames(List<String> names, String dir) {
        // A null dir, a missing folder or a path that is not a folder all give null here, and
        // nothing is added.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PlayerActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /** A dialog that can't be cancelled, with a spinning ProgressBar and the message. */
    public static Dialog createLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(message);
        // With cancelling off, Back and outside taps leave the dialog up, so code must dismiss it,
        // as DismissLoadingDialogTask does.
        dialog.setCancelable(false);
        return dialog;
    }
}
