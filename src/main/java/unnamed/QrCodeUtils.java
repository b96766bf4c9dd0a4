/*
 * Encodes text into a zxing BitMatrix and copies it cell by cell into an ARGB_8888 bitmap, mapping
 * set cells to black and the rest to white.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Makes QR code images with zxing.
 */
public class QrCodeUtils {

    /**
     * A black-on-white QR code of content, width x height pixels; null if zxing cannot encode it.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap takes the matrix's size, not the requested size. QRCodeWriter can return a
        // larger matrix when the code needs more room than width and height give.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Pixels are stored row-major: (x, y) goes to y * matrixWidth + x, which is the
                // layout setPixels reads with stride matrixWidth.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
