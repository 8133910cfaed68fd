/*
 * Static helpers for file handling: deleting a path if it exists, copying one file to another byte
 * by byte, and preparing an empty image file under the app's external files directory. That last
 * helper returns a file-scheme Uri for a caller to fill. fileToUri and uriToPath convert between
 * File and Uri forms and ignore their Context argument.
 */
package com.pelvitix.setting;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * A null or empty path returns at once, and a path that doesn't exist is left alone. The
     * result of delete() is not checked.
     */
    public static void deleteFile(String filePath){
        if (TextUtils.isEmpty(filePath)) return;

        try{
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
        }catch (NullPointerException npe){
            Log.e("Utils","deleteFile: ",npe);
        }
    }

    public static void copyFile(File sourceFile,File targetFile)throws IOException{
        InputStream in = null;
        OutputStream out = null;
        int Length;
        try{
            in = new FileInputStream(sourceFile);
            out= new FileOutputStream(targetFile);

            // Copies in 1024-byte chunks until read returns -1 at end of stream. For example, a
            // 2500-byte file takes writes of 1024, 1024 and 452 bytes.
            byte[] bytes =new byte[1024];
            while((Length=in.read(bytes))>0){
                out.write(bytes, 0, Length);
            }
        }finally {
            // The streams are closed in finally, input first, whether or not the copy threw.
            if (in!=null) in.close();
            if (out!=null) out.close();
        }
    }

    public static Uri createThemeImageUri(Context context, String imageName){
        // Creates the custom_theme_image folder if it is missing. mkdir makes only that last
        // level.
        File imagePath = new File(context.getExternalFilesDir("") + "/custom_theme_image");
        if (!imagePath.exists()) imagePath.mkdir();
        File imageFile = new File(context.getExternalFilesDir("")
                + "/custom_theme_image", imageName);
        // Deletes any earlier file of the same name so the caller gets a fresh, empty file. If
        // createNewFile fails, the error is only printed and the Uri is still returned.
        if (imageFile.exists()){
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileToUri(imageFile,context);
    }

    public static Uri fileToUri(File file,Context context) {
        return Uri.fromFile(file);
    }

    public static String uriToPath(Context context, Uri uriPath) {
        return uriPath.getPath();
    }
}
