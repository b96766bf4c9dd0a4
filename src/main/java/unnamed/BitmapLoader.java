/*
 * Loads an image from a content Uri at reduced size and then lowers its JPEG quality.
 * loadScaledBitmap opens the Uri twice: first to read only the image bounds, then to decode with a
 * sample size that brings the long side near 480 (landscape) or 800 (portrait). It passes the
 * decoded bitmap to compressBitmap, which re-encodes until the JPEG is at most 100 KB or quality 0
 * has been used, and then decodes those bytes back into a bitmap.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @描述 将图片从相册抓取和压缩
 */

public class BitmapLoader {
    /**
     * 将图片从相册中加载到内存
     * @return Bitmap
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Bitmap loadScaledBitmap(Activity activity, Uri uri) throws FileNotFoundException,IOException{
        Bitmap bitmap;
        // 只加载图片边沿
        InputStream fInput = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true; // 开启抖动
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 每个像素四字节
        BitmapFactory.decodeStream(fInput, null, options);
        // The bounds-only decode consumes the stream, which is why the Uri is opened again before
        // the real decode.
        fInput.close();

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // The decoder leaves the sizes at -1 when it cannot read the image; that case returns
        // null.
        if (imgWidth != -1 && imgHeight != -1) {
            int ratio = 1;
             if (imgWidth > imgHeight && imgWidth > 480) {
                ratio = (int) (imgWidth / ((float) 480));
            } else if (imgWidth < imgHeight && imgHeight > 800) {
                // Example: a 3000x4000 portrait photo gives (int)(4000/800f) = 5. A square image
                // matches neither branch and stays at ratio 1.
                ratio = (int) (imgHeight / ((float) 800));
            }
            // 避免ratio小于1
            ratio = ratio > 0 ? ratio : 1;
            // 重新获取图片
            options = new BitmapFactory.Options();
            options.inSampleSize = ratio;
            options.inDither = true; // 开启抖动
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 每个像素四字节
            fInput = activity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(fInput, null, options);
            fInput.close();
            return compressBitmap(bitmap);
        }
        return null;
    }
    /**
     * 压缩bitmap
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop encodes before lowering the value, so qualities run 50, 50, 40, 30, and so on,
        // until the size is at most 100 KB by integer KB or quality 0 has been used.
        int quality = 50;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;
        }
        ByteArrayInputStream inStream = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap has the same width and height as bmp, but with the artifacts of the
        // last quality tried.
        return BitmapFactory.decodeStream(inStream, null, null);
    }
}
