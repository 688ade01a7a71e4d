package com.selratra.cleanmaster.qcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.selratra.cleanmaster.activity.CameraActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs CameraActivity's scan on the main thread. It asks the camera manager for one preview frame
 * at a time and has it decoded by zxing on its own decode thread: a found code goes to
 * activity.handleDecode, a frame without one is followed by the next. After a code, scanning
 * waits for message 5 (restartPreviewAfterDelay) to ask for frames again.
 */
public class CaptureActivityHandler extends Handler {
    public static final int RESTART_PREVIEW = 5;
    private static final int DECODE_SUCCEEDED = 6;
    private static final int DECODE_FAILED = 7;
    // sent by the camera manager to the decode thread with a frame
    private static final int DECODE = 8;

    private final CameraActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    /**
     * decodeFormats and characterSet are zxing hints; null leaves them to zxing (all formats, the
     * character set guessed).
     */
    public CaptureActivityHandler(CameraActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                Bitmap barcode = msg.getData().getParcelable("barcode_bitmap");
                activity.handleDecode((Result) msg.obj, barcode);
                break;
            case DECODE_FAILED:
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
        }
    }

    /**
     * Stops the decode thread and drops the messages still pending, so no code reaches the
     * activity after this.
     */
    public void quit() {
        decodeThread.quit();
        try {
            // a frame being decoded finishes first; waits at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(RESTART_PREVIEW);
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /** On the decode thread: looks for a code in the frame's luminance (NV21's first plane). */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (rawResult == null) {
            sendEmptyMessage(DECODE_FAILED);
            return;
        }
        Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
        Bundle bundle = new Bundle();
        bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
