/*
 * Extracts every zip entry under assets/doc/ into an output directory, dropping that prefix so the
 * files land directly beneath it. The File overload does the work. The String overload wraps the
 * path and prints any IOException instead of throwing it.
 */
package com.lanmerix.lib;

import android.app.Activity;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class unzipAPK {
    protected static WSActivity mContext;

    public unzipAPK(Activity ctx) {
        // The cast throws ClassCastException unless the activity is a WSActivity, and each
        // construction overwrites the one static context shared by all instances.
        mContext = (WSActivity) ctx;
    }

    /**
     *  解压zip文件中doc目录下的文件到指定目录
     *  @param assetName 压缩文件路径
     *  @param outputDirectory 输出目录
     */
    public static void unZipFiles(String assetName, String outputDirectory){
        try {
            unZipFiles(new File(assetName), outputDirectory);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void unZipFiles(File assetName, String outputDirectory) throws IOException {
        //创建解压目标目录
        File file = new File(outputDirectory);
        //如果目标目录不存在，则创建
        if(!file.exists()){
            file.mkdirs();
        }
        //打开压缩文件
        ZipFile zipFile = new ZipFile(assetName);
        Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
        while (zipEnum.hasMoreElements()) {
            ZipEntry entry = zipEnum.nextElement();  
            String name = entry.getName();  
            // The output directory is joined without a separator, so it needs a trailing slash:
            // "/data/x/" plus "assets/doc/a/b.txt" gives "/data/x/assets/doc/a/b.txt", which the
            // next step turns into "/data/x/a/b.txt".
            String fullPath = (outputDirectory + name).replaceAll("\\*",
                    "/");
            if (name.startsWith("assets/doc/")) {
                fullPath = fullPath.replace("assets/doc/", "");
                // The parent folder is cut at the last slash, so "/data/x/a/b.txt" gives
                // "/data/x/a". A path with no slash would make substring throw.
                String dbPath = fullPath.substring(0,
                        fullPath.lastIndexOf('/'));
                File dbDir = new File(dbPath);
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                File outFile = new File(fullPath);
                // Directory entries such as "assets/doc/a/" end in a slash, so their whole path
                // was just created by mkdirs and they are skipped here.
                if (outFile.isDirectory()) {
                    continue;
                }
                InputStream inputStream =  zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(fullPath);
                byte buf[] = new byte[1024];
                // 读取文件内容:
                int len;
                while((len = inputStream.read(buf))>0) {  
                    // 写入文件:  
                    out.write(buf, 0, len);  
                } 
                // 结束时关闭文件流  
                inputStream.close();  
                out.close();  

            }
        }

        zipFile.close();
    }

    // 删除整个文件夹
    private static boolean deleteDir(File dir) {
        // Children are deleted depth-first before the folder itself, because deleting a non-empty
        // folder fails. The first failure stops the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {

                    return false;
                }
            }
        }
        return dir.delete();
    }

}
