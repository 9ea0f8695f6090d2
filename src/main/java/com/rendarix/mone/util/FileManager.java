/*
 * Holds one process-wide instance bound to the first Context it receives, and uses that context's
 * ContentResolver to read MediaStore. The two scan methods query every row of the external files
 * table. They keep only paths whose FileUtils type code matches the requested one and that still
 * exist on disk, and wrap each in a FileBean with a formatted size and parent folder. Video
 * thumbnails come from the same resolver, so getInstance must run before any instance method is
 * used.
 */
package com.rendarix.mone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.rendarix.mone.entity.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private static ContentResolver mContentResolver;
    private static FileManager mInstance;
    private static Context mContext;
    private static Object mLock = new Object();
    
    /**
     * Only the first call stores its context and resolver; contexts passed in later calls are
     * ignored. The second null check inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static FileManager getInstance(Context context){
        if(mInstance == null){
            synchronized (mLock){
                if(mInstance == null){
                    mInstance = new FileManager();
                    mContext = context;
                    mContentResolver = mContext.getContentResolver();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param id :文件id
     * @return 视频的缩略图
     * */
    public Bitmap getVideoThumbnail(int id) {
        // Decodes at full 32-bit colour with dithering off. MICRO_KIND asks MediaStore for its
        // smallest thumbnail kind, and id must be the video's MediaStore row id.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
    }


    /**
     * 判断文件是否存在
     */
    public static boolean isExists(String strFile){
        return new File(strFile).exists();
    }

    /**
     * 通过文件类型获取指定文件列表
     * */
    public List<FileBean> getFilesByType(int fileType) {
        List<FileBean> fileBeans = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No selection is passed, so every external file row is read and all filtering happens
            // in Java; the projection supplies the path and byte size read below.
            cursor = mContentResolver.query(MediaStore.Files.getContentUri("external"),new String[] {"_id", "_data", "_size"},null, null, null);
            int indexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int indexSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            while (cursor.moveToNext()) {
                // A row is kept only when FileUtils classifies its path as the requested fileType.
                String path = cursor.getString(indexData);
                //文件过滤
                if (FileUtils.getFileType(path) != fileType) {continue;}
                Log.i("8899","path: "+path);
                Log.i("8899","getFilesByType: "+fileType);
                Log.i("8899","getFilesByType: "+FileUtils.getFileType(path));
                // The path must also exist on disk and have a parent folder; otherwise the loop
                // moves to the next row.
                if (!FileUtils.isExists(path)) {continue;}
                long size = cursor.getLong(indexSize);
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {continue;}
                String fileDir = parentFile.getAbsolutePath();
                FileBean fileBean  = new FileBean(path,FileUtils.getFileIconByPath(path));
                // The raw byte count from _size is turned into display text by
                // FileUtils.convertFileSize before storing.
                fileBean.setSize(FileUtils.convertFileSize(size));
                fileBean.setDir(fileDir);
                fileBeans.add(fileBean);
            }
        }catch (Exception e){
            // Any failure ends the scan, including the NullPointerException a null cursor from
            // query would cause. The rows collected so far are still returned, so callers get a
            // partial or empty list instead of an exception.
            e.printStackTrace();
        }finally {
            // The cursor is closed whether or not the loop finished.
            if(cursor != null){
                cursor.close();
            }
        }
        return fileBeans;
    }

    /**
     * Same scan as getFilesByType, except that rows are matched with FileUtils.getFileTypejt, so
     * fileType is compared against that classifier's codes.
     */
    public List<FileBean> getFilesByTypejt(int fileType) {
        List<FileBean> fileBeans = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(MediaStore.Files.getContentUri("external"),new String[] {"_id", "_data", "_size"},null, null, null);
            int indexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int indexSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(indexData);
                //文件过滤
                if (FileUtils.getFileTypejt(path) != fileType) {continue;}
                Log.i("8899","path: "+path);
                Log.i("8899","getFilesByTypejt: "+fileType);
                Log.i("8899","getFilesByTypejt: "+FileUtils.getFileTypejt(path));
                if (!FileUtils.isExists(path)) {continue;}
                long size = cursor.getLong(indexSize);
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {continue;}
                String fileDir = parentFile.getAbsolutePath();
                FileBean fileBean  = new FileBean(path,FileUtils.getFileIconByPath(path));
                fileBean.setSize(FileUtils.convertFileSize(size));
                fileBean.setDir(fileDir);
                fileBeans.add(fileBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return fileBeans;
    }
}
