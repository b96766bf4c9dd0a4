/*
 * Turns a bitmap into a PNG file under Contants.PICTURE_HEAD_PATH and returns the file's absolute
 * path. saveScaledBitmap first JPEG-encodes the image, shrinking it to about 1 MB if needed. It
 * then reads the encoded size without decoding pixels and decodes again with a sample size that
 * brings a long side near 1080 or 1920. Finally it hands the result to saveAsPng. saveAsPng lowers
 * the JPEG quality until the bytes reach a size target, decodes them again, and writes that bitmap
 * as a PNG with a timestamp name.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talvoro.nxlearn.databean.Contants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将bitmap保存为文件
 */

public class BitmapFileSaver {
    /**
     * 压缩bitmap再保存成文件
     * @param heavySize 目标bitmap大小(kb)
     * @return 保存的文件路径，文件打不开时为 null
     */
    private static String saveAsPng(Bitmap bmp, int heavySize){
        //保存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at JPEG quality 10 and lowers it by one until the bytes fit heavySize or quality 0
        // is reached, whose bytes are kept however large. The file written later is PNG.
        int quality = 10;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is compared in whole KB by integer division, so 103,000 bytes counts as 100 KB and
        // already meets a heavySize of 100.
        while (baos.toByteArray().length / 1024 > heavySize && quality > 0) { //循环判断如果压缩后图片是否大于heavySize指定大小,大于继续压缩
           baos.reset();//重置baos即清空baos
           quality--;
           bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The bitmap decoded here carries the JPEG loss, but the PNG written from it is not held
        // to heavySize.
        Bitmap newBitmap  = BitmapFactory.decodeStream(bais, null, null);

        File dir = new File(Contants.PICTURE_HEAD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the current epoch milliseconds plus ".png", so two saves in the same
        // millisecond would share one name.
        File avatar = new File(dir,  System.currentTimeMillis()+".png");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(avatar);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Null is returned only when the output stream cannot be opened; a failed flush or
            // close still returns the path.
            return null;
        }
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        try {
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return avatar.getAbsolutePath();
        
    }

    /**
     * 压缩bitmap再保存成文件
     *
     * @return 保存的文件路径，文件打不开时为 null
     */
    public static String saveScaledBitmap(Bitmap bmp) {
        //限定压缩后的宽和高为1080*1920
        final int maxWidth = 1080;
        final int maxHeight = 1920;
        //保存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Only one fallback step: images above 1024 KB at quality 100 are re-encoded once at 80,
        // with no further check.
        if (baos.toByteArray().length / 1024 > 1024) { //如果图片大于1024kb,以80的质量重新压缩
            baos.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream inStream = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //只解码图片边沿，获取宽高
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode fills only outWidth and outHeight, so the bytes
        // are decoded a second time below from a fresh stream.
        BitmapFactory.decodeStream(inStream, null, opts);
        // 重置标志位，准备加载图片
        opts.inJustDecodeBounds = false;
        //计算宽高缩放率
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        Log.i("tupian", imgWidth + "---------------" + imgHeight);
        int ratio = 1;
        // 缩放比
        if (imgWidth > imgHeight && imgWidth > maxWidth) {
            // Example: a 4000x3000 landscape image gives (int)(4000/1080f) = 3, while 2000 wide
            // gives 1 and is not downsampled. Square images match neither branch and keep ratio 1.
            ratio = (int) (opts.outWidth / ((float) maxWidth));
        } else if (imgWidth < imgHeight && imgHeight > maxHeight) {
            ratio = (int) (opts.outHeight / ((float) maxHeight));
        }
        // 设置大小
        ratio = ratio > 0 ? ratio : 1;
        // The decoder rounds a sample size down to a power of two, so a ratio of 3 decodes at half
        // size.
        opts.inSampleSize = ratio;
        //加载压缩后的图片
        ByteArrayInputStream inStream2 = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(inStream2, null, opts);
        //将存储于bm中的图片写入到指定文件夹中
        return saveAsPng(newBitmap, 100);

    }
}
