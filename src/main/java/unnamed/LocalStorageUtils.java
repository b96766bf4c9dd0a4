/*
 * Stores and loads NxUser objects with Java serialization in the app-private "objects" directory,
 * and holds a few text and file helpers. saveUser calls readUser first and skips the write when
 * the stored object equals the new one; otherwise it deletes the old file and writes a fresh one.
 * Any read or write failure is swallowed. A read failure also deletes the file so that the next
 * read starts clean. deleteFilesIn, spToPx and measureTextWidth are independent; measureTextWidth
 * uses spToPx with the application context.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;

import com.talvoro.nxlearn.application.NxApp;
import com.talvoro.nxlearn.databean.NxUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
* 本地存储工具类class
* */
public class LocalStorageUtils {


    /**
     * 从内部存储读取数据存入对象
     */
    public static NxUser readUser(String fileName, Class<?> clzz) {
        NxUser obj = null;
        String filePath = NxApp.getInstance().getDir("objects", Context.MODE_PRIVATE)
                .getAbsolutePath();
        File file = new File(filePath, fileName);
        if (file.isFile() && file.exists()) {
            ObjectInputStream oin = null;
            try {
                oin = new ObjectInputStream(new FileInputStream(file));
                NxUser object = (NxUser) oin.readObject();
                // The object is first cast to NxUser and then checked against clzz. On a mismatch
                // this returns null and keeps the file; the finally block still closes the stream.
                if (object != null && !clzz.isInstance(object)) {
                    return null;
                }
                obj = object;
            } catch (Throwable t) {
                // Any failure, including a corrupt file or a failed cast to NxUser, deletes the
                // file, and null is returned.
                file.delete();
            } finally {
                try {
                    if (oin != null) {
                        oin.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return obj;
    }

    /**
     * 保存数据到内部存储 ，对象需实现Serializable接口,并且成员变量也均要实现Serializable接口
     *
     * @param fileName 保存的文件名
     * @param data     要保存的对象
     */
    public static void saveUser(String fileName, NxUser data) {
        // Passing null for data throws here, before any file is touched.
        NxUser user = readUser(fileName, data.getClass());
        // An equal stored copy means no write, so saving the same user twice costs one read and no
        // disk write.
        if (user != null && user.equals(data)) {
            return;
        }
        String filePath = NxApp.getInstance().getDir("objects", Context.MODE_PRIVATE)
                .getAbsolutePath();
        File file = new File(filePath, fileName);
        if (file.exists()) {
            file.delete();
            file = new File(filePath, fileName);
        }
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(data);
        } catch (Throwable e) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
            }
        }

    }
    
    /*
    * 根据 存储文件的目录 和文件 删除本地文件的封装方法
    * filepath  路径文件
    * targetFileName 目标文件
    * */
    public static void deleteFilesIn(String filepath, String targetFileName) {
        File dir = new File(filepath, targetFileName);
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                // Only plain files directly inside the directory are deleted; subdirectories and
                // the directory itself stay.
                File files[] = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
            }
        }
    }


    /*
    * 将sp转换为px
    * */
    public static int spToPx(float sp, Context context) {
        // The float pixel value is truncated toward zero by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 测量字符串的宽度
     */
    public static float measureTextWidth(String text, int textSize){
        TextPaint textPaint = new TextPaint();
        // textSize is taken as sp and converted with the application's display metrics before
        // measuring.
        textPaint.setTextSize(spToPx(textSize, NxApp.getInstance()));
        return textPaint.measureText(text);
    }
}
