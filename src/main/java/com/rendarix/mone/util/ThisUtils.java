/*
 * Collects constants and helpers for signature and seal screens: string keys and deal-type codes,
 * fixed colour, label and typeface lists, dated record models, and listings of the signature, seal
 * and saved-file folders whose paths come from App. getsaveimag turns each subfolder of the
 * saved-file folder that has a visible file into a SignFileRecordModel. listFileSortByModifyTime
 * orders those records by modification time. getFiles walks a tree recursively while getFile reads
 * one level, and both return absolute paths of visible files only.
 */
package com.rendarix.mone.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zendarel.media.picker.model.MediaModel;
import com.rendarix.mone.App;
import com.rendarix.mone.entity.SignFileRecordModel;
import com.rendarix.mone.entity.SignModel;
import com.rendarix.mone.entity.SignnameModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThisUtils {

    public static final String KEY_MODEL = "MODEL";
    public static final String KEY_PATH = "path";
    public static final String KEY_IS_EDIT = "to_edit";
    public static final String KEY_PATHS = "paths";
    public static final String KEY_TO_NOTIFY = "to_notify";
    public static final String KEY_IS_PDF = "bool";
    public static final String PARAMS_PICTURE = "img_path";
    /**
     * KEY_PATH and PARAMS_PATH share the string "path", so wherever both are used they address the
     * same entry.
     */
    public static final String PARAMS_PATH = "path";
    public static final String DEAL_TYPE = "deal_type";
    /**
     * The deal-type codes are the distinct ints 0, 1 and 2.
     */
    public static final int DEAL_TYPE_RENAME = 0;
    public static final int DEAL_TYPE_SAVE_TO_ALBUM = 1;
    public static final int DEAL_TYPE_DEL = 2;
    /**
     * Both lists are filled lazily by their getters and returned as the same shared object, so a
     * caller that changes one changes it for every later caller.
     */
    private static final ArrayList<Integer> SIGN_COLOR=new ArrayList<>();
    private static final ArrayList<String> SEAL_TYPE=new ArrayList<>();

    public static ArrayList<Integer> getSignColor(){
        // The isEmpty check fills the list only on first use: eight colours in fixed order, red at
        // index 0 and black at index 7.
        if (SIGN_COLOR.isEmpty()){
            SIGN_COLOR.add(Color.parseColor("#FF0000"));//红色
            SIGN_COLOR.add(Color.parseColor("#2F6FF6"));//蓝色
            SIGN_COLOR.add(Color.parseColor("#75FBFD"));//青色
            SIGN_COLOR.add(Color.parseColor("#75FB4D"));//绿色
            SIGN_COLOR.add(Color.parseColor("#FDF651"));//黄色
            SIGN_COLOR.add(Color.parseColor("#F2A73B"));//橙色
            SIGN_COLOR.add(Color.parseColor("#1B2538"));//深蓝
            SIGN_COLOR.add(Color.parseColor("#000000"));//黑色
        }
        return SIGN_COLOR;
    }

    public static ArrayList<String> getype(){

        // Same lazy fill as the colour list, giving five labels in fixed order.
        if (SEAL_TYPE.isEmpty()){
            SEAL_TYPE.add("通用");
            SEAL_TYPE.add("主标题");
            SEAL_TYPE.add("副标题");
            SEAL_TYPE.add("小标题");
            SEAL_TYPE.add("历史记录");
        }
        return SEAL_TYPE;
    }


    /**
     * Unlike getSignColor, this builds a fresh eight-entry list on each call, so changes by one
     * caller do not reach the next.
     */
    public static ArrayList<Integer> getFontColor(){
        ArrayList<Integer> color=new ArrayList<>();
        color.add(Color.parseColor("#000000"));
        color.add(Color.parseColor("#141718"));
        color.add(Color.parseColor("#ff0000"));
        color.add(Color.parseColor("#FFC416"));
        color.add(Color.parseColor("#FE4951"));
        color.add(Color.parseColor("#59C23D"));
        color.add(Color.parseColor("#FA6400"));
        color.add(Color.parseColor("#3976FC"));

        return color;
    }

    /**
     * Index 0 is Typeface.DEFAULT and indexes 1 to 6 are the asset fonts in the order they are
     * loaded. Every asset font is loaded anew on each call.
     */
    public static List<Typeface> getTypeface(){
        List<Typeface> list = new ArrayList<>();

        Typeface mFace1 = Typeface.createFromAsset(App.getContext().getAssets(), "zt1.ttf");
        Typeface mFace2 = Typeface.createFromAsset(App.getContext().getAssets(), "tz2.TTF");
        Typeface mFace3 = Typeface.createFromAsset(App.getContext().getAssets(), "zt3.ttf");
        Typeface mFace4 = Typeface.createFromAsset(App.getContext().getAssets(), "zt4.otf");
        Typeface mFace5 = Typeface.createFromAsset(App.getContext().getAssets(), "tz5.ttf");
        Typeface mFace6 = Typeface.createFromAsset(App.getContext().getAssets(), "tz6.ttf");

        Typeface mFace7 = Typeface.DEFAULT;
        list.add(mFace7);
        list.add(mFace1);
        list.add(mFace2);
        list.add(mFace3);
        list.add(mFace4);
        list.add(mFace5);
        list.add(mFace6);
        return list;
    }



    public static SignFileRecordModel generalRecord(String filePath){
        SignFileRecordModel model=new SignFileRecordModel();
        // Stamps the current day as year, month and day joined by dots, formatted with the device
        // locale.
        SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String date=format.format(Calendar.getInstance().getTime());
        model.setDate(date);
        model.setFilePath(filePath);
        return model;
    }
    public static SignnameModel generalSign(String filePath,String name){
        SignnameModel model=new SignnameModel();
        SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String date=format.format(Calendar.getInstance().getTime());
        model.setDate(date);
        model.setFilePath(filePath);
        model.setName(name);
        return model;
    }
    public static List<SignModel> getSignImgList(){
        List<SignModel> list=new ArrayList<>();
        // Lists only the top level of the signature image folder and skips hidden entries;
        // directories are not excluded. A missing or unreadable folder makes listFiles return
        // null, and the list stays empty.
        String path= App.getContext().getSignImgPath();
        File file=new File(path);
        File[] files = file.listFiles();
        if (files!=null){
            for (File file1:files) {
                if (!file1.isHidden()){
                    SignModel model=new SignModel();
                    model.setImgPath(file1.getPath());
                    model.setName(file1.getName());
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Same listing as getSignImgList, but over the seal image folder.
     */
    public static List<SignModel> getSealImgList(){
        List<SignModel> list=new ArrayList<>();
        String path= App.getContext().getSealImgPath();
        File file=new File(path);
        File[] files = file.listFiles();
        if (files!=null){
            for (File file1:files) {
                if (!file1.isHidden()){
                    SignModel model=new SignModel();
                    model.setImgPath(file1.getPath());
                    model.setName(file1.getName());
                    list.add(model);
                }
            }
        }
        return list;
    }



    public static List<SignFileRecordModel> getsaveimag(){
        List<SignFileRecordModel> records=new ArrayList<>();
        String path= App.getContext().getSignFileImgPath();
        File file=new File(path);
        File[] files = file.listFiles();
       // Each direct subfolder can become one record. Loose files and folders without a visible
       // file are left out, so an empty or missing folder yields an empty list.
       if (files!=null && (files.length != 0) ){
           // Formats each folder's modification time down to the minute.
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
           //遍历数组，为每个文件夹生成记录
           for (File f : files) {
               if (f.isDirectory()){
                   List<String> folderFiles = getFile(f.getPath());
                   // folderFiles is read from the folder; visibleFiles gathers its visible files.
                   List<String> visibleFiles =new ArrayList<>();
                   for (String s:folderFiles) {
                       if (!new File(s).isHidden()) {
                           visibleFiles.add(s);
                       }
                   }
                   if (!visibleFiles.isEmpty()) {
                       // visibleFiles.get(0) is the first visible file; the count is the number of
                       // visible files.
                       SignFileRecordModel model = new SignFileRecordModel(sdf.format(new Date(f.lastModified())), f.getPath(), f.getName(),  visibleFiles.get(0), visibleFiles.size());
                       records.add(model);
                   }
               }
           }
       }
        return records;
    }

    public static List<SignFileRecordModel> listFileSortByModifyTime() {
        List<SignFileRecordModel> signFileRecordModels = getsaveimag();
        if (signFileRecordModels.size()>0){
            // Sorts ascending by the lastModified time of each record's path, so the entry changed
            // longest ago comes first: times 50 and 100 give 50, then 100. A path that no longer
            // exists reports 0 and moves to the front.
            signFileRecordModels.sort(Comparator.comparingLong(o -> new File(o.getFilePath()).lastModified()));
            return signFileRecordModels;
        }else {
            return signFileRecordModels;
        }
    }



    /**
     * Appends into the caller's list and returns that same list. Subfolders are entered even when
     * hidden, but hidden files are not added. A path that is not a directory returns the list
     * unchanged.
     */
    public static List<String> getFiles(String path, List<String> fileNames) {
        File pa = new File(path);
        if (pa.isDirectory()) {
            File[] files = pa.listFiles();
            if (files!=null && (files.length != 0) ){
                for(File f : files) {
                    if(f.isDirectory()) {
                        getFiles(f.getAbsolutePath(), fileNames);
                    } else {
                        if (!f.isHidden()){
                            fileNames.add(f.getAbsolutePath());
                        }

                    }
                }
            }
        }
        return fileNames;
    }
    /**
     * Reads only one level into a new list, skipping subfolders and hidden files.
     */
    public static List<String> getFile(String path) {
        File pa = new File(path);
        List<String>list=new ArrayList<>();
        if (pa.isDirectory()) {
            File[] files = pa.listFiles();
            if (files!=null && (files.length != 0) ) {
                for (File f : files) {
                    if (!f.isDirectory() && !f.isHidden()) {
                        list.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return list;
    }


    /**
     * Keeps input order: the path of element i ends up at index i.
     */
    public static ArrayList<String> getImgList(List<MediaModel> mediaModelList){
        ArrayList<String> list = new ArrayList<>();
        for (MediaModel mediaModel:mediaModelList) {
            list.add(mediaModel.getPath());
        }
        return list;
    }
}
