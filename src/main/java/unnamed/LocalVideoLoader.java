/*
 * Lists the device's video files through the MediaStore and gives micro thumbnails for them. A
 * single instance is built on the first getInstance call under a lock; the context from that call
 * and its ContentResolver are kept in static fields and used by every later call. loadLocalVideos
 * reads each row in title order, skips rows whose file no longer exists on disk, and builds a
 * LocalVideoInfo from the row's columns. The _ID it stores is the id getThumbnail expects.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 本地视频扫描器
 */

public class LocalVideoLoader {
    private static LocalVideoLoader instance;
    private static Context appContext;
    private static ContentResolver contentResolver;
    private static Object lock = new Object();
    /**
     * Later calls ignore their context argument once the instance exists.
     */
    public static LocalVideoLoader getInstance(Context context){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new LocalVideoLoader();
                    LocalVideoLoader.appContext = context;
                    contentResolver = appContext.getContentResolver();
                }
            }
        }
        return instance;
    }

    public List<LocalVideoInfo> loadLocalVideos(){
        Cursor cursor = null;
        List<LocalVideoInfo> videos = new ArrayList<>();
        try {
            // A null cursor throws on moveToNext; that is caught, and the empty list is returned.
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null, null, null,
                    MediaStore.Files.FileColumns.TITLE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // MediaStore rows can outlive their files, so each path is checked before its row
                // is used.
                if(!new File(path).exists()){
                    continue;
                }
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long dateModify = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

                videos.add(new LocalVideoInfo( id,  path,  name,  resolution,  size,  dateModify,  duration));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return videos;
    }
    public Bitmap getThumbnail(int id){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither=false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,  MediaStore.Video.Thumbnails.MICRO_KIND,
                options);
    }
}
