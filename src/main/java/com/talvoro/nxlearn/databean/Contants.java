/*
 * Shared static strings: a picture directory path, three numeric-string type codes and three
 * read/agree status words.
 */
package com.talvoro.nxlearn.databean;

import android.os.Environment;

public class Contants {
   /**
    * Built once, when the class is first loaded, by joining the external storage root and a fixed
    * subpath. All fields are public static and not final, so any code can reassign them.
    */
   public static String PICTURE_HEAD_PATH = Environment.getExternalStorageDirectory()+"/Nx/image/head/";


    public static String Follow = "1";
    public static String AddFriend = "2";
    public static String AgreeAddFriend = "3";

    public static String Read = "READ";
    public static String UnRead = "UNREAD";
    public static String Agree = "AGREE";

}
