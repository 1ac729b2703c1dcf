/*
 * Builds a QR code bitmap through a chain of setters. newInstance fixes the pixel size from the
 * screen density, and setContent and setErrorCorrectionLevel change the defaults. getQRCOde then
 * encodes with ZXing and paints each module black or white.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a black-on-white QR code bitmap, 250 dp square on the given context's screen.
 */
public class QrCodeGenerator {
    /**
     * Side of the requested bitmap in pixels, 250 dp: at density 3 it is 750 px.
     */
    private final int size;
    private String content = "";
    /**
     * Low correction (L) unless changed; higher levels withstand more damage but hold less text.
     */
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;

    private QrCodeGenerator(Context context) {
        size = (int) (250 * context.getResources().getDisplayMetrics().density);
    }

    public static QrCodeGenerator newInstance(Context context) {
        return new QrCodeGenerator(context);
    }

    /**
     * Must be called before getQRCOde, since the default empty content gives null.
     */
    public QrCodeGenerator setContent(String content) {
        this.content = content;
        return this;
    }

    public QrCodeGenerator setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
        this.errorCorrectionLevel = errorCorrectionLevel;
        return this;
    }

    /**
     * Returns null when the content cannot be encoded (empty, or too long for a QR code).
     */
    public Bitmap getQRCOde() {
        // Error level, UTF-8 so that non-ASCII text encodes, and a quiet zone of one module around
        // the code.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Width and height are read from the matrix rather than taken from size, because ZXing
            // returns a larger matrix when the code needs more modules than the requested pixels.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: pixel (x, y) sits at y * width + x, the layout setPixels
                    // expects with stride width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
