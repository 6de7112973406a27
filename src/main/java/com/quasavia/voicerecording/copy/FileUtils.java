/*
 * Provides two static helpers: one lists a path's parent followed by its direct subfolders, and
 * the other formats a byte count in MB or GB.
 */
package com.quasavia.voicerecording.copy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {


    public static  List<File> listSubfolders(String path){
        // The parent is the text before the last '/'. A path without any '/' makes substring
        // throw.
        int pos =  path.lastIndexOf("/");
        String parentpath = path.substring(0, pos);
        File directory = new File(path);
        List<File> list = new ArrayList<>();
        list.add(new File(parentpath));

        if(directory.isDirectory() && directory.listFiles() != null){
            for(File file : directory.listFiles()){
                if(file.isDirectory())
                    list.add(file);
            }

        }
        return list;
    }

  /**
   * Sizes below 1,073,741,824 bytes are shown in MB, for example 1,572,864 gives "1.50 MB". The
   * decimal separator follows the default locale.
   */
  public static  String formatSize(long size){
        if (size < 1024*1024*1024){
            return String.format(Locale.getDefault(), "%.2f MB", size / (1024.0 * 1024.0));
        } else{
            return String.format(Locale.getDefault(), "%.2f GB", size / (1024.0 * 1024.0* 1024.0));
        }
    }

}
