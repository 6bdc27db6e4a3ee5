// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.streamer.constant.RvsError;
import com.taltavik.rvs.streamer.param.Capacity;
import com.taltavik.rvs.streamer.util.LogUtil;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The camera side of the SDK: account (CID, user, password, device name) kept in its own
 * preferences, the media and command parts, and the connected remote viewers. Callbacks into the
 * app run on the SDK's worker thread "rvs-sdk".
 */
public class Streamer {
    private static final String TAG = "Streamer";
    private static final String PREFS = "rvs_streamer";
    private static final String ALNUM = "abcdefghijkmnpqrstuvwxyz23456789";
    static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService SDK_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rvs-sdk");
        t.setDaemon(true);
        return t;
    });
    private static Streamer streamer;

    /** Whether the SDK authenticates by itself at login; the stand-in has no auth server, it only keeps it. */
    public static boolean isAutoAuth = true;

    static {
        try {
            System.loadLibrary("rvsinternal");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "librvsinternal not loaded: " + e.getMessage());
        }
    }

    private final Media media = new Media();
    private final Command command = new Command();
    private Capacity capacity;
    /** Connected remote viewers by their cid. */
    final Map<Long, RemotePeer> peers = new ConcurrentHashMap<>();

    private Streamer() {
    }

    public static synchronized Streamer getStreamer() {
        if (streamer == null) {
            streamer = new Streamer();
        }
        return streamer;
    }

    /** Host hook: the instance if one was made, without making one. */
    public static synchronized Streamer peekStreamer() {
        return streamer;
    }

    public Media getMedia() {
        return media;
    }

    public Command getCommand() {
        return command;
    }

    public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

    /**
     * Signs the camera in: assigns a CID at the first login (kept), and hands it to the app's
     * AvsCidCallback on the main looper.
     */
    public void login() {
        SharedPreferences sp = prefs();
        long cid = 0;
        if (sp != null) {
            cid = sp.getLong("cid", 0);
            if (cid == 0) {
                cid = 1000000000L + (long) (RANDOM.nextDouble() * 8999999999L);
                sp.edit().putLong("cid", cid).commit();
            }
        }
        LogUtil.writeLog("Streamer login cid:" + cid + " autoAuth:" + isAutoAuth);
        final long result = cid;
        final RvsInternal.AvsCidCallback cb = RvsInternal.getRvsInternalInstance().getAvsCidCallback();
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> cb.onGetAvsCid(0, result, result != 0 ? RvsError.NONE : RvsError.FAILED));
        }
    }

    /** The stand-in's recorder needs no preparation; this only logs. */
    public void initRecord() {
        LogUtil.writeLog("Streamer initRecord");
    }

    public void setUserNameAndPwd(String user, String pwd) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString("user", user).putString("pwd", pwd).commit();
        }
    }

    public String[] getUserNameAndPwd() {
        SharedPreferences sp = prefs();
        return sp == null ? null : new String[]{sp.getString("user", null), sp.getString("pwd", null)};
    }

    public String getDeviceName() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString("name", null);
    }

    public void setDeviceName(String name) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString("name", name).commit();
        }
    }

    /** The country the device is set to (its locale's region). */
    public String getCountryId() {
        return Locale.getDefault().getCountry();
    }

    /** The kept CID, 0 before the first login. */
    long cid() {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getLong("cid", 0);
    }

    /** The SDK's preferences, with a default account filled in where none is kept yet. */
    private static SharedPreferences prefs() {
        Context ctx = LogUtil.application();
        if (ctx == null) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getString("user", null) == null || sp.getString("name", null) == null) {
            StringBuilder pwd = new StringBuilder();
            while (pwd.length() < 8 || pwd.toString().matches("[a-z]+|[0-9]+")) {
                if (pwd.length() >= 8) pwd.setLength(0);
                pwd.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
            }
            SharedPreferences.Editor ed = sp.edit();
            if (sp.getString("user", null) == null) ed.putString("user", "admin").putString("pwd", pwd.toString());
            if (sp.getString("name", null) == null) ed.putString("name", Build.MODEL);
            ed.commit();
        }
        return sp;
    }

    /** Runs a callback into the app on the SDK thread; failures are logged as the SDK would. */
    static void post(Runnable r) {
        SDK_THREAD.execute(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                LogUtil.writeLog("callback failed: " + t);
            }
        });
    }

    /** Same as post, waiting (at most 5 s) for the result; for what a viewer asks synchronously. */
    static <T> T call(Callable<T> c) {
        try {
            if (Thread.currentThread().getName().equals("rvs-sdk")) return c.call();
            return SDK_THREAD.submit(c).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.writeLog("callback failed: " + e);
            return null;
        }
    }

    // ---- Host hooks: the network side, used by the host's Viewer (stubs/host). ----

    /** What the SDK sends to a connected remote viewer. */
    public interface RemotePeer {
        void onCustomData(byte[] data);

        void onVideoFrame(byte[] frame, boolean keyFrame);

        void onAudioData(short[] pcm, int size);

        void onProcessResult(long msgId, int msgType, Command.ResultCode code);
    }

    /**
     * Host hook: a remote viewer connects to this camera with its credentials. Returns the
     * viewer's cid, or 0 when the camera has no CID yet or the credentials are wrong.
     */
    public long remoteConnect(RemotePeer peer, String user, String pwd) {
        String[] account = getUserNameAndPwd();
        if (cid() == 0 || account == null || !account[0].equals(user) || !account[1].equals(pwd)) {
            return 0;
        }
        long remoteCid;
        do {
            remoteCid = 1000000000L + (long) (RANDOM.nextDouble() * 8999999999L);
        } while (remoteCid == cid() || peers.containsKey(remoteCid));
        peers.put(remoteCid, peer);
        media.channelState(remoteCid, 1, peers.size());
        return remoteCid;
    }

    /** Host hook: the viewer leaves; what it asked for (video, audio, talk) ends with it. */
    public void remoteDisconnect(long remoteCid) {
        if (peers.remove(remoteCid) != null) {
            media.forget(remoteCid);
            media.channelState(remoteCid, 0, peers.size());
        }
    }

    /** Host hook: disconnects every viewer and stops a recording (between runs in one process). */
    public void hostReset() {
        for (Long remoteCid : peers.keySet()) {
            remoteDisconnect(remoteCid);
        }
        media.stopMP4Record(0, 0);
    }
}
