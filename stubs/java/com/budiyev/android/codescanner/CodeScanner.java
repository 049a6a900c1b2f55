// Stand-in for the code-scanner library (com.budiyev.android.codescanner), which no registry here serves.
// There is no camera: startPreview() takes its one frame from the image file named by the system property
// "codescanner.frame", decodes it with zxing on a background thread and hands the Result to the DecodeCallback
// on that thread (as the real scanner does). No property, no file or no code found: nothing happens.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CodeScanner {
    private static final String FRAME_PROPERTY = "codescanner.frame";

    private DecodeCallback decodeCallback;
    private volatile Thread worker;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || !new File(path).isFile() || worker != null) return;
        Thread thread = new Thread(() -> {
            Result result = decode(path);
            DecodeCallback callback = decodeCallback;
            if (worker == Thread.currentThread()) {
                worker = null;
                if (result != null && callback != null) callback.onDecoded(result);
            }
        }, "CodeScanner");
        worker = thread;
        thread.start();
    }

    public void releaseResources() {
        worker = null;
    }

    private static Result decode(String path) {
        Bitmap frame;
        try (InputStream in = new FileInputStream(path)) {
            frame = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (frame == null) return null;
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (ReaderException e) {
            return null;
        }
    }
}
