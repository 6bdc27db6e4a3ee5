/*
 * Packs registered log files into a zip and offers it through an email chooser. A single shared
 * instance keeps the log directory it was first created with. Callers register file names with
 * addZipFile, then call zip, which writes logDir/log.zip from the matching entries in logDir/log,
 * then startEmail, which attaches that zip unless zip found the directory empty. An empty log
 * directory is reported to the handler as message 1.
 */
package com.taltavik.athome.avs.otg.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taltavik.athome.avs.otg.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    Activity context;
    /**
     * Holds file names as both key and value, so the map works as a set of names. Entries persist
     * across zips, since nothing here removes them.
     */
    Map<String,String> filePath=new HashMap<>();
    String logDir;//要压缩的文件所在目录
    Handler handler;
    private static ZipUtil instance;

    /**
     * Set by zip when the log directory has no entries, and read by startEmail.
     */
    boolean isEmpty;

    private ZipUtil(Activity context, String dir, Handler handler){
        this.context=context;
        logDir=dir;
        this.handler=handler;
    }

    /**
     * Only the first call creates the instance. Later calls hand it their activity and handler;
     * their dir is ignored.
     */
    public static ZipUtil getInstance(Activity context,String dir, Handler handler){
        if(instance==null){
            instance=new ZipUtil(context,dir,handler);
        }
        instance.context=context;
        instance.handler=handler;
        return instance;
    }

    /**
     * 添加需要压缩的文件
     * @param path 文件地址
     */
    public void addZipFile(String path){
        File f=new File(path);
        // Keyed by bare file name. Only entries under logDir/log whose name was registered get
        // zipped, and two paths with the same name count once.
        filePath.put(f.getName(),f.getName());
        Log.i("ZipUtil","path:"+filePath.get(f.getName()));
    }


    /**
     * 压缩文件
     * 将 logDir/log 目录压缩为 logDir/log.zip
     */
    public void zip() throws IOException{

        // A new run overwrites any earlier log.zip.
        File zipFile = new File(logDir+"/log.zip");
        File inputFile = new File(logDir+"/log");
        // Reset before each run so that an earlier empty result does not block a later email.
        isEmpty=false;

        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
        // The empty starting path makes children appear under "log/" inside the archive, for
        // example "log/logcat.log".
        zipFileOrDirectory(zipOut, inputFile, "");
        zipOut.close();
    }

    /**
     * 压缩文件或文件夹
     * @param out zip输出流
     * @param fileOrDirectory 要压缩的文件或文件夹
     * @param curPath zip文件中当前路径
     * @throws IOException
     */
    private void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory,
                                    String curPath) throws IOException {
        FileInputStream in = null;
        if (!fileOrDirectory.isDirectory()){
            // 如果是文件，则直接压缩该文件
            byte[] buffer = new byte[4096];
            int bytes_read;
            in = new FileInputStream(fileOrDirectory);

            // The entry name is the archive path built so far plus the file's own name.
            ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
            out.putNextEntry(entry);

            // read the content of the file from input stream
            while ((bytes_read = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytes_read);
            }
            out.closeEntry();
        }else{
            // 如果是目录，则压缩其中已添加的文件
            File[] fileList = fileOrDirectory.listFiles();
            // For an empty directory nothing is added, the handler receives message 1, and isEmpty
            // lets startEmail skip sending.
            if(fileList.length==0){
                handler.sendEmptyMessage(1);
                isEmpty=true;
                return;
            }else{
                for (int i = 0; i < fileList.length; i++) {
                    // An entry is zipped only if its own name was registered. filePath.get returns
                    // null for unregistered names, and equals(null) is false.
                    if(fileList[i].getName().equals(filePath.get(fileList[i].getName()))){
                        Log.i("ZipUtil","zipFileOrDirectorys:"+fileList[i].getName());
                        // Subdirectories recurse with their own name plus "/" appended to the
                        // archive path.
                        zipFileOrDirectory(out, fileList[i], curPath + fileOrDirectory.getName() + "/");

                    }
                }
            }
        }
        // Only the file branch opens a stream, so in is non-null only there.
        if (in != null) in.close();
    }

    /**
     * Does nothing when the last zip() found the log directory empty.
     */
    public void startEmail(){
        if(isEmpty){
            return;
        }else{
            String appName =context.getApplication().getPackageName();
            String[] tos = {"support@app.example"};
            final Intent email = new Intent(
                    android.content.Intent.ACTION_SEND);
            email.putExtra(android.content.Intent.EXTRA_EMAIL,tos);
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "avslog");
            // 注意这里面的路径发生改变，必须配置FileProvider才可以打开数据
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above, a content URI is built with the package name plus
                // ".fileprovider" as its authority. Below that level, a plain file URI is sent.
                File zipFile = new File(logDir + "/log.zip");
                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        appName + ".fileprovider",
                        zipFile);
                email.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logDir + "/log.zip"));
            }
            email.setType("application/x-zip-compressed");
            // The chooser title comes from a string resource, and the chooser starts from the
            // activity passed to the most recent getInstance call.
            context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.select_email_app)));
        }
    }
}
