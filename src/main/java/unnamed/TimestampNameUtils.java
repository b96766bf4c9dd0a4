/*
 * Builds a file name from a suffix that starts with "." by putting the current epoch milliseconds
 * in front of it.
 */
package unnamed;

import java.util.Calendar;

/**
 * 静态工具类class  根据后缀创建带时间戳的字符串
 * */
public class TimestampNameUtils {
    /*
    * 传以"."开头的后缀字符串 返回带有时间戳的新的字符串，否则返回空字符串
    * */
    public static String createTimestampName(String str){
        
        if(str.length() >=1 &&str.startsWith(".")){
    
            long time = Calendar.getInstance().getTimeInMillis();
            return time + str;
        }
        // Suffixes without a leading dot, including an empty string, give an empty name; null
        // throws.
        return "";
    }
}
