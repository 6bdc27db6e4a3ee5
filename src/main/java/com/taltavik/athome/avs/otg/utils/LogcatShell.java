/*
 * Starts a background thread that runs logcat and copies its output into a file under the app's
 * external files directory. Each call spawns its own thread and logcat process. The copy runs
 * until 5 MB have been written or the stream ends, and any failure inside the copy is swallowed.
 */
package com.taltavik.athome.avs.otg.utils;

import android.content.Context;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LogcatShell {

    /**
     * Copies live logcat output into logcat.log on a background thread, replacing the file's
     * earlier contents. If the log directory does not exist, createNewFile throws, logcat is
     * stopped and the thread ends without writing.
     */
    public static void writeLog(final Context context)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                try {
                    // "-v time" prefixes each line with a date and time. logcat keeps streaming
                    // until the process exits or is destroyed.
                    process= Runtime.getRuntime().exec("logcat -v time");
                    InputStream inputStream = process.getInputStream();

                    // The path is the external files root, then a fixed "AVS_" package-named log
                    // subdirectory, then logcat.log.
                    File file = new File(context.getExternalFilesDir("") + File.separator+"AVS_com.taltavik.athome.avs.otg/log" + File.separator + "logcat.log");
                    if (!file.exists()){
                        file.createNewFile();
                    }
                    // read blocks until logcat produces output, so the thread can wait a long time
                    // between chunks.
                    byte[] buffer = new byte[1024];
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // write at most 5 MB of logcat output
                        int len = 5*1024*1024;
                        try {
                            while (len > 0) {
                                // Each read is capped at the bytes still allowed, so the total
                                // never passes the limit. For example, with 300 bytes left, at
                                // most 300 are read.
                                int read = inputStream.read(buffer, 0, Math.min(len, buffer.length));
                                if (read == -1) {
                                    // Stream was truncated
                                    throw new EOFException("Unexpected end of data");
                                }
                                out.write(buffer, 0, read);
                                len -= read;
                            }

                        } catch (Exception e) {
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                    } finally {
                        inputStream.close();
                    }
                }catch (IOException e){
                    // Only an IOException from starting logcat or creating the file reaches this
                    // handler. This is the only path here that destroys the process.
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        }).start();
    }
}
