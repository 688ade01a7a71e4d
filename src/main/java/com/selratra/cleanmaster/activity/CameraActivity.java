/*
 * Scans a QR code with the camera and uses the text to join a Wi-Fi network through the shared
 * WifiQrManager, then returns RESULT_OK with a boolean "result" extra. The camera opens in
 * initCamera once a preview surface exists: from surfaceCreated on a new surface, or from onResume
 * when the surface outlived a pause; onPause quits the capture handler and closes the camera. A
 * decoded code enters through handleDecode, which either calls connect with resultHandler or
 * resumes scanning. The screen ends through resultHandler's message 0 or through the success
 * listener, and finish dismisses a showing dialog first.
 */
package com.selratra.cleanmaster.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ResultParser;
import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.util.WifiQrManager;
import com.selratra.cleanmaster.qcode.ShowQrCodeView;
import com.selratra.cleanmaster.qcode.ViewfinderView;
import com.selratra.cleanmaster.qcode.CaptureActivityHandler;

import java.io.IOException;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    private final String TAG = "CameraTestActivity";
    private ViewfinderView viewfinderView;
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private CameraManager cameraManager;  // 相机管理类
    private CaptureActivityHandler captureHandler;    // 消息处理类
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
     * opening the camera at once and waiting for surfaceCreated.
     */
    private boolean hasSurface;   // 表示surface是否已经创建
    private ShowQrCodeView showQrCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化界面，布局
        setContentView(R.layout.zxing);
        // 初始化一个CameraManager类
        cameraManager = new CameraManager(getApplication());
        // 获得ViewfinderView界面
        viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder_view));
        viewfinderView.setCameraManager(cameraManager);
        hasSurface = false;
        showQrCodeView = (ShowQrCodeView) findViewById(R.id.zxing_showqr);
        // When WifiQrManager reports success, the caller gets RESULT_OK with result true and the
        // screen closes.
        WifiQrManager.getInstance().setOnSuccessListener(new WifiQrManager.OnSuccessListener() {
            @Override
            public void onSuccess() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets a result here; the key still goes to the base class, so if that
        // closes the screen the caller sees RESULT_CANCELED with no extras.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Only old platforms need this type; newer ones set it themselves and ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the field matters because initCamera only builds a capture handler when this
        // is null, so the next resume gets a fresh one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        // Releasing the camera makes cameraManager.isOpen() false again, so the isOpen guard in
        // initCamera lets the next resume reopen it.
        cameraManager.closeDriver();

        // Without a surface, the callback added in onResume is still registered; removing it keeps
        // the next onResume from adding this activity a second time.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // WifiQrManager is a singleton: its listener would keep this closed screen and finish it.
        WifiQrManager.getInstance().setOnSuccessListener(null);
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        //暂无处理
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG,"*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Runs initCamera once per surface. If the surface outlived a pause, onResume does the
        // init instead.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next onResume registers the callback and waits for a new
        // surface instead of opening the camera on a destroyed one.
        hasSurface = false;
    }

    /**
     * Opens the camera on the holder and creates the capture handler if there is none. It returns
     * early when cameraManager.isOpen() is true, which is logged as already open. IOException and
     * RuntimeException are only logged, so the activity stays up without a preview.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Built only after openDriver returns. If that throws, captureHandler stays null and
            // restartPreviewAfterDelay then only resumes the overlay.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, null, null,  cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Receives the messages that WifiQrManager.connect sends to it, since handleDecode passes it
     * there, and also message 0 from handleDecode itself. It is created while the activity is
     * built, so it runs on the main thread; other values of what are ignored.
     */
    Handler resultHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 ends the screen with RESULT_OK but result false.
            if (msg.what == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("result",false);
                Intent intent=new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 1) {
                // Message 1 does not finish; it installs the same listener as onCreate, so the
                // screen closes with result true only when WifiQrManager later reports success.
                WifiQrManager.getInstance().setOnSuccessListener(new WifiQrManager.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Kept in a field so finish can dismiss it whichever path ends the screen.
     */
    private Dialog resultDialog;
    /**
     * Shows a cancelable dialog with a spinning image, pauses the scan overlay, vibrates for one
     * second, then parses the decoded text with WifiQrManager. A parse code of 0 with data
     * containing "encr|" starts a connect; 0 without it shows a toast and ends with result false;
     * any other code dismisses the dialog and resumes scanning after 100 ms.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        resultDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.wifidialog, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        resultDialog.addContentView(layout, params);
        resultDialog.show();
        // Cancelling the dialog does not close the screen; onCancel resumes scanning after 100 ms.
        resultDialog.setCancelable(true);
        resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                restartPreviewAfterDelay(100);
            }
        });

        ImageView image = (ImageView) layout.findViewById(R.id.zxing_loading);

        LinearInterpolator lin = new LinearInterpolator();
        // Turns the image about its own centre (0.5 of its width and height) once every 1500 ms,
        // without end, at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(lin);
        image.setAnimation(rotate);

        String
                resultString = ResultParser.parseResult(rawResult).getDisplayResult();
        resultString.split(":");
        showQrCodeView.pauseScan();

        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);

        int codeVersion = WifiQrManager.getInstance().getVersion(resultString);
        Log.d(TAG, "handleDecode " + codeVersion);

        WifiQrManager.ParseResult result = WifiQrManager.getInstance().parse(resultString, codeVersion);
        // Any code other than 0 drops this scan: the dialog closes and scanning resumes after 100
        // ms.
        if (result.code == 0) {
            if (result.data.contains("encr|"))
                WifiQrManager.getInstance().connect(result.data, result.password, resultHandler);
            else {
                Toast.makeText(this, R.string.wifi_fail_old_version, Toast.LENGTH_LONG).show();
                // The failure goes through resultHandler like connect's messages, so it ends with
                // result false.
                resultHandler.sendEmptyMessage(0);
            }
        } else {
            resultDialog.dismiss();
            restartPreviewAfterDelay(100);
        }
    }

    /**
     * Restart the preview after an interval for continuous scanning.
     * 刷新
     * @param delayMS
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // The overlay resumes at once, while the camera preview restarts only when the capture
        // handler receives RESTART_PREVIEW about delayMS later, for example 100 ms after the
        // dialog is cancelled.
        showQrCodeView.resumeScan();
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(
                    CaptureActivityHandler.RESTART_PREVIEW, delayMS);
        }
    }

    /**
     * The code's own exits, the success listener and message 0, call this, so a showing dialog is
     * dismissed before the activity closes.
     */
    public void finish() {
        if (resultDialog != null && resultDialog.isShowing()){
            resultDialog.dismiss();
        }
        super.finish();
    }
}
