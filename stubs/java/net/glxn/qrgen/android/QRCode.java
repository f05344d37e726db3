// Stands in for QRGen's Android QRCode (not served): the QR code of a text as a black-on-white bitmap, encoded by
// the served com.google.zxing:core.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCode {
    private final String text;
    private int width = 125, height = 125;

    private QRCode(String text) { this.text = text; }

    public static QRCode from(String text) { return new QRCode(text); }

    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap bitmap() {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Text the encoder can't take gives an IllegalArgumentException here, where QRGen
            // throws its own QRGenerationException.
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
    }
}
