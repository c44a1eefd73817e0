/*
 * Scales the dp size to pixels and has zxing's QRCodeWriter build the module matrix with UTF-8
 * text and a one-module margin. It then copies the matrix pixel by pixel into an ARGB bitmap.
 */
package io.almezo.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code for the code screens: black modules on white, sizeDp square.
 */
final class QrCodeBitmap {

    private QrCodeBitmap() {
    }

    /**
     * Returns null when the text cannot be encoded (for example when it is too long).
     */
    static Bitmap encode(Context context, String text, int sizeDp) {
        // The cast truncates toward zero: 240 dp at density 1.5 gives 360 px, and at 3.0 gives 720
        // px.
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // The matrix's own size is used, not the requested one, because the writer returns a
            // larger matrix when the code needs more modules than fit.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The row-major index y * width + x matches the stride of width passed to
                    // setPixels below.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
