/*
 * Start screen that sends the user to the setup screen, the help screen or the camera player. The
 * start button runs a storage-permission check. Once write access is held, openPlayerByIp works
 * out the camera chip type from the phone's Wi-Fi subnet, stores it in MyApp's static fields and
 * the native wifination library, and launches PlayerActivity. Every route out starts the next
 * activity, finishes this one and plays the same slide transition. onCreate also builds a cache
 * path prefix for the current network into MyApp before telling MyApp the main view is ready.
 */
package com.dormenix.wifi_camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.joyhonest.fxd_wifi.R;
import com.joyhonest.wifination.wifination;

public class MainActivity extends Activity {
    private TextView cameraBtn;
    private Button bufferBtn;
    private Button denoiseBtn;
    private ImageView setupImageView;
    private TextView setupButton;

    private ImageView infoImageView;

    /**
     * Written by the listener classes before they start the permission flow; nothing in this class
     * reads it.
     */
    boolean autoPlay=false;

    private MyApp myApp;

    private WifiManager wWifiManage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();

        setContentView(R.layout.activity_fxd_mainview);

        // MyApp is pointed at this activity before any click handler can run; onResume repeats
        // this when the screen comes back to the front.
        MyApp.setCurrentContext(this);
        cameraBtn=(TextView) findViewById(R.id.CameraBtn);

        infoImageView = (ImageView) findViewById(R.id.Info_imageView);
        setupImageView = (ImageView) findViewById(R.id.setup_imageView);
        setupButton = (TextView) findViewById(R.id.setup_btn);
        setupButton.setOnClickListener(new SetupClickListener(this));

        wWifiManage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wWifiManage.getConnectionInfo();

        cameraBtn.setText(R.string.start);

        findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.back_hj);


        findViewById(R.id.setup_imageView).setVisibility(View.VISIBLE);

        if(setupImageView!=null){
            setupImageView.setBackgroundResource(R.mipmap.setup_jh);
            setupImageView.setVisibility(View.VISIBLE);
            setupImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving so the setup route is marked; openPlayerByIp clears the
                    // same flag on the player route.
                    MyApp.getInstance().openingSetup = true;
                    MyApp.getInstance().onButtonClicked();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, Setup_Activity.class);
                    startActivity(intent);
                    // Finishing takes this screen off the back stack, so pressing back on the
                    // setup screen does not land here.
                    finish();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                }
            });
        }



        infoImageView=(ImageView) findViewById(R.id.Info_imageView);
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.getInstance().onButtonClicked();
                Intent intent=new Intent();
                intent.setClass(MainActivity.this,Help_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);

            }
        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.getInstance().onButtonClicked();
                // Code 0 is the value handlePermissionResult treats as the storage request.
                requestStoragePermission(0);
            }
        });


        // Runs before onMainViewReady, so MyApp.cachePath is already set when MyApp is notified.
        initCachePath();
        myApp.onMainViewReady();
    }


    private String ipToString(int ip) { // 解析获取的ip信息
        int ip0 = ip & 0xFF;
        int ip1 = (ip >> 8) & 0xFF;
        int ip2 = (ip >> 16) & 0xFF;
        int ip3 = (ip >> 24) & 0xFF;
        return ip0 + "." + ip1 + "." + ip2 + "." + ip3;
    }

    /**
     * Single-button dialog whose OK listener does the follow-up step, so dismissing it any other
     * way skips that step.
     */
    private void showMessageDialog(String message, final DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();

    }

     /**
      * Entry point for the player route, called with code 0 by the start button and the listener
      * classes. Below API 23, or when write access is already held, it goes straight to the
      * player. Otherwise it sends the request and returns, and the answer arrives later through
      * onRequestPermissionsResult.
      */
     final void requestStoragePermission(final int requestCode) {
        // Check whether the permission is granted or not.
        if ((Build.VERSION.SDK_INT >= 23)
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            // No rationale is due, as on a first request, so the explanation dialog comes first
            // and the system request waits for OK.
            if (!shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showMessageDialog("The app need to allow access the sd card.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        });

            } else {
                // After an earlier denial, when a rationale is due, the request is sent directly
                // without the dialog.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
            return;
        }
        proceedAfterPermission(1);
    }

    private void proceedAfterPermission(int requestCode) {
        openPlayerByIp();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Codes 0 and 1 act the same way: if the first result is PERMISSION_GRANTED the player opens,
     * and anything else closes the activity. An empty grantResults, which comes back when the
     * request is interrupted, counts as a denial. Other codes are ignored.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 0) {  //存储权限
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                proceedAfterPermission(1);
            } else {
                finish();
            }
        }
        if (requestCode == 1) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openPlayerByIp();
            } else {
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.setCurrentContext(this);
    }

    // Picks the camera chip type from the Wi-Fi subnet and opens the player
    private void openPlayerByIp() {
        // Resets the flag set by the setup buttons, so openingSetup is false whenever the player
        // starts.
        MyApp.getInstance().openingSetup = false;
        String ip = ipToString(wWifiManage.getConnectionInfo().getIpAddress());
        ip = ip.substring(0, ip.lastIndexOf("."));
        Intent intent1 = new Intent();
        MyApp.prepareForPlayer();
        // Each subnet sets MyApp.nWifiType, the native IC type and MyApp.icType. Every branch
        // opens PlayerActivity; only the chip type differs. The subnets 192.168.27 to .29 share
        // type 5.
        if (ip.equalsIgnoreCase("192.168.25")) {
            MyApp.nWifiType = 1;
            wifination.naSetIcType(1);
            MyApp.icType = 1;
            intent1.setClass(this, PlayerActivity.class);
        } else if (ip.equalsIgnoreCase("192.168.234")) {
            MyApp.nWifiType = 0;
            wifination.naSetIcType(0);
            MyApp.icType = 0;
            intent1.setClass(this, PlayerActivity.class);

        } else if (ip.equalsIgnoreCase("192.168.123")) {
            MyApp.nWifiType = 2;
            wifination.naSetIcType(2);
            MyApp.icType = 2;
            intent1.setClass(this, PlayerActivity.class);

        } else if (ip.equalsIgnoreCase("175.16.10")) {
            MyApp.nWifiType = 3;
            wifination.naSetIcType(3);
            MyApp.icType = 3;
            intent1.setClass(this, PlayerActivity.class);

        } else if (ip.equalsIgnoreCase("192.168.26")) {
            MyApp.nWifiType = 4;
            wifination.naSetIcType(4);
            MyApp.icType = 4;
            intent1.setClass(this, PlayerActivity.class);

        } else if (ip.equalsIgnoreCase("192.168.27")) {
            MyApp.nWifiType = 5;
            wifination.naSetIcType(5);
            MyApp.icType = 5;
            intent1.setClass(this, PlayerActivity.class);

        } else if (ip.equalsIgnoreCase("192.168.28")) {
            MyApp.nWifiType = 5;
            wifination.naSetIcType(5);
            MyApp.icType = 5;
            intent1.setClass(this, PlayerActivity.class);

        }else if ( ip.equalsIgnoreCase("192.168.29")) {
            MyApp.nWifiType = 5;
            wifination.naSetIcType(5);
            MyApp.icType = 5;
            intent1.setClass(this, PlayerActivity.class);
        }else if ( ip.equalsIgnoreCase("192.168.30")) {
            // This is the only branch where nWifiType (7) differs from the IC type (5) passed to
            // the native library and stored in icType.
            MyApp.nWifiType = 7;
            wifination.naSetIcType(5);
            MyApp.icType = 5;
            intent1.setClass(this, PlayerActivity.class);
        } else  {
            MyApp.nWifiType = 3;
            wifination.naSetIcType(3);
            MyApp.icType = 3;
            intent1.setClass(this, PlayerActivity.class);

        }
        // The player is launched only after all three type fields are written.
        startActivity(intent1);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }

    /**
     * Builds a cache path prefix from the connected SSID and stores it in MyApp.cachePath.
     */
    private void initCachePath() {

        // onCreate has normally set the manager already; this lookup covers a call made before
        // that.
        if (wWifiManage == null) {
            wWifiManage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo=wWifiManage.getConnectionInfo();
        String ssid;
        if(wifiInfo!=null){
            ssid=wifiInfo.getSSID();
        }else{
            ssid=null;
        }

        String ssidf = "nowifi";

        // The SSID needs at least 8 characters, and then the four characters before the last one
        // are taken. For example, a quoted "\"CAM-1234\"" of length 10 gives substring(5, 9) =
        // "1234". A missing or shorter SSID keeps "nowifi".
        if(ssid!=null && ssid.length()>=8)
                ssidf = ssid.substring(ssid.length()-5, ssid.length()-1);

            // The result looks like "<cache dir>/1234-" and ends in a dash; nothing after it is
            // added here.
            String cachePath = getCacheDir()+"/"+ssidf+"-";

            MyApp.getInstance().cachePath = cachePath;


    }
}
