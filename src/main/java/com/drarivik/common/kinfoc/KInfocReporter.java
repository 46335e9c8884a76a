/*
 * Sends report records to servers over HTTP and keeps records that can't be sent as files under
 * the app's files directory, with one directory for forced records and one for the rest. postData
 * decides whether to post now or to save: forced records go out on any network, the rest only on
 * Wi-Fi. Later, cache runs on a single worker thread read the saved files back, post them singly
 * or joined into batches, and delete them. The result listener deletes forced files once they are
 * sent and saves fresh forced records whose post failed. Network changes, power connection and a
 * repeating alarm trigger these runs only after initAutoPoster; uninitAutoPoster undoes that
 * setup.
 */
package com.drarivik.common.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.broadcast.ConnectionChangedReceiver;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.log.KSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives network-change callbacks through NetworkChangeNotify, and each callback schedules a
 * delayed cache run.
 */
class KInfocReporter implements ConnectionChangedReceiver.NetworkListener {
    
    private final static String TAG = "KInfocReporter";

    /**
     * Stays null when the constructor gets a null context; the post, cache and auto-post methods
     * then return early.
     */
    private Context mContext = null;
    
    /**
     * When false, records that can't be sent are not written to files, and failed forced posts are
     * not saved.
     */
    private boolean mCacheEnable = true;
    
    /**
     * Maximum age in days of a cache file. A value of 0 turns expiry off: cleanExpireCache and
     * cleanExpireCacheThread return at once, and the post loops skip the age check.
     */
    private long mExpireDay = 0;
    
    /**
     * When false, cache runs delete saved files instead of posting them.
     */
    private boolean mToggle = true;
    
    
    public final static String CACHE_DIR = "infoc";
    public final static String CACHE_DIR_FORCE = "infoc_force";
    /**
     * The cache parsers drop the last four characters of a name, so they rely on this extension
     * being four characters long.
     */
    public final static String FILE_EXT = ".ich";
    public final static char SEP_CHAR = '_';
    
    /**
     * Supplies the server URL for each table name; postData and the batch methods call it
     * directly, so a reporter built with a null control can't post.
     */
    public KInfoControl mControl = null;
    
    private KHttpPoster mPoster = null;
    
    private final static String TIMER_ACTION = "com.drarivik.kinfoc.ActivityTimer";
    
    /**
     * Batch size threshold in bytes: postCache sends a batch once the joined bodies pass 3072.
     */
    private static final int BATCH_REPORT_MAX_SIZE = 3 *1024;

    /**
     * Creates one worker thread and also hands it to the poster; cache runs and expiry cleanup are
     * submitted to it, so those tasks run one after another.
     */
    public KInfocReporter(Context context, KInfoControl infocControl) {
        if (infocControl != null) {
            this.mControl = infocControl;
        }
        
        if (context != null) {
            this.mContext = context;
        }
        
        this.executor = Executors.newFixedThreadPool(1);
        mPoster = new KHttpPoster(executor, context);
        
    }
    
    /**
     * Stops the worker from taking new tasks and detaches it from the poster; no cache run can be
     * submitted after this.
     */
    public void shutdown()
    {
        executor.shutdown();
        mPoster.setExecutorService(null);
    }
    
    public void setInfocToggle(boolean bToggle) {
    	this.mToggle = bToggle;
    }
        
    /**
     * Entry point for fresh records: a cache time of 0 marks data that was not read from a cache
     * file.
     */
    public boolean postData(byte[] myData, String tableName, boolean isForce, boolean bSave) {
        return postData(myData, tableName, isForce, 0, bSave);
    }
    
    /**
     * cacheTime is 0 for fresh data and the file's millisecond stamp for data read back from
     * cache; this decides whether a failure saves the data again and whether success deletes the
     * file. Returns false on null input or when the record went to cache instead; otherwise
     * returns true, even when cache-read data found no network and nothing was posted.
     */
    private boolean postData(byte[] myData, String tableName, boolean isForce, long cacheTime, boolean bSave) {
        
        do {
            if (null == this.mContext || null == tableName || null == myData) {
                return false;
            }
            
            // Offline: fresh data is saved when caching is on, while data read from cache is left
            // to its caller, which decides whether its file is deleted or kept.
            if (!NetWorkConnectUtil.isNetworkAvailable(this.mContext)) {
                if (cacheTime == 0 && mCacheEnable) {
                    if (bSave)
                        this.saveCache(myData, tableName, isForce);
                    return false;
                }
                break;
            }
            
            KHttpData httpData = new KHttpData();
            
            httpData.setData(myData);
            httpData.setTableName(tableName);
            httpData.setForce(isForce);
            httpData.setCacheTime(cacheTime);
            
            String url = mControl.getServerUrl(tableName);
            
            // 如果是强制上报则直接提交上报，失败后保存到缓存
            if (isForce) {
                KSLog.debug("KInfoc", "Post data via network.");
                
                // The result arrives in mOnResult, which saves a failed fresh forced record to
                // cache.
                mPoster.post(httpData, url, this.mOnResult);
                
                break;
            }
            
            // 非强制上报需要先看是否可以上报
            if (!NetWorkConnectUtil.isWiFiActive(this.mContext)) {
                // On mobile data, a fresh non-forced record waits in cache until Wi-Fi is
                // available.
                if (cacheTime == 0 && mCacheEnable) {
                    if (bSave)
                        saveCache(myData, tableName, isForce);
                    return false;
                }
            } else {
                KSLog.debug("KInfoc", "Post data via Wifi.");
                
                mPoster.post(httpData, url, this.mOnResult);
                
            }
        } while (false);
        
        return true;
    }
    
    /**
     * Called with the result of each post made here. It only deletes files for forced data,
     * because postCache deletes non-forced files as soon as it has handled them.
     */
    IHttpPoster.OnResultListener mOnResult = new IHttpPoster.OnResultListener() {
        @Override
        public void onSuccess(long lasttime, KHttpData httpData) {
            KSLog.debug("KInfoc", "Post successed, last time: " + lasttime);
            
            if (httpData.isForce()) {
                // A batch carries the names of its source files; each one is deleted from the
                // forced directory once the server has accepted it.
                if(httpData.isBatch()){
                    if(httpData.getFileNames() != null && httpData.getFileNames().size() > 0){
                        for(String fileName : httpData.getFileNames()){
                            KFileUtil.deleteFile(mContext.getFilesDir().getAbsolutePath() +
                                    File.separatorChar + CACHE_DIR_FORCE +
                                    File.separatorChar + fileName);
                        }
                    }
                } else {
                    // A nonzero cache time is the stamp from a cache file's name, so
                    // cleanCacheFile can rebuild that name from it.
                    long cacheTime = httpData.getCacheTime();
                    if (cacheTime > 0 && mCacheEnable) {
                        cleanCacheFile(httpData.getTableName(), httpData.isForce(), cacheTime);
                    }
                }
            }
        }

        @Override
        public void onFail(KHttpData httpData) {
            KSLog.debug("KInfoc", "Post failed");
            
            if (httpData.isForce()) {
                // Only fresh data is saved; data sent from a cache file, including a batch whose
                // cache time was set when it was built, is not written again.
                if (httpData.getCacheTime() == 0 && mCacheEnable) {
                    saveCache(httpData.getData(), httpData.getTableName(), httpData.isForce());
                }                
            }
        }
    };
    
    /**
     * Writes one record to the forced or the normal directory under the files directory, and
     * returns false if the directory or the file can't be written. Synchronized so that two calls
     * on this reporter can't both find the same free name before either writes it.
     */
    synchronized boolean saveCache(byte[] myData, String tableName, boolean isForce) {
        
        String file;
        boolean bRet = false;
        KFile kFile = new KFile(this.mContext);
        String dir;
        
        KSLog.debug("KInfoc", "Save file to cache.");
        
        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }
        
        try {
            KFileUtil.createDir(mContext.getFilesDir().getAbsolutePath() + File.separatorChar + dir);
            // The name has the form table_millis.ich, e.g. "tbl_1234.ich". The parsers split at
            // the last '_' and drop the 4-char ".ich". A second save of one table in the same
            // millisecond takes the next free millisecond, so neither is overwritten.
            long time = System.currentTimeMillis();
            while (new File(mContext.getFilesDir(), dir + File.separatorChar + tableName + SEP_CHAR + time + FILE_EXT).exists()) {
                time++;
            }
            file = tableName + SEP_CHAR + time + FILE_EXT;
            bRet = kFile.saveCacheFile(dir, file, myData);
        } catch (IOException e) {
            KSLog.printStackTrace(TAG, e);
        }
        
        return bRet;
    }
    
    /**
     * Posts and removes the cache files kept in the old cache directory.
     */
    public void postOldCache(boolean isForce) {

        String dir;

        if (null == this.mContext) {
            return;
        }

        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }

        try
        {
            // Reads from the app's cache directory, unlike saveCache and postCache, which use the
            // files directory; the directory itself is removed after the loop.
            File fileCacheDir = new File(this.mContext.getCacheDir().getAbsolutePath() + File.separatorChar + dir);

            if (!fileCacheDir.exists() || !fileCacheDir.isDirectory()) {
                return;
            }

            File[] list = fileCacheDir.listFiles();

            for (int i = 0;  i < list.length; i++)
            {
                byte[] myData = null;
                String tableName;

                String fileName = list[i].getName();
                if (!list[i].isFile()) {
                    continue;
                }

                int idx = fileName.lastIndexOf(SEP_CHAR);
                if (idx == -1) {
                    continue ;
                }

                tableName = fileName.substring(0, idx);
                String time = fileName.substring(idx + 1, fileName.length() - 4);
                // A stamp that doesn't parse leaves 0, so postData treats the record as fresh and
                // may save it to the files directory if it can't be sent.
                long fileTime = 0;
                try {
                    fileTime = Long.parseLong(time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                
                if (!mToggle) {
                	list[i].delete();
                    continue ;
                }

                if (mExpireDay > 0) {
                    // With mExpireDay 3, a file 2.6 days old rounds to 3 days and is deleted
                    // without being sent.
                    if (this.getDayDiff(fileTime) >= mExpireDay) {
                        list[i].delete();
                        continue ;
                    }
                }

                myData = KFile.readBuffer(list[i]);

                if (null != myData)
                {
                    postData(myData, tableName, isForce, fileTime, true);
                }

                // The file is deleted whether or not the post went out, and a file that failed to
                // read is dropped too.
                list[i].delete();
                
                // Waits one second between files, which holds the calling thread.
                Thread.sleep(1000);
            }

            if (null != fileCacheDir && fileCacheDir.exists()) {
                fileCacheDir.delete();
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends each saved file of one directory. A record stamped with another app version, or every
     * record when the head-and-public size isn't positive, goes alone through postData. Other
     * records lose that prefix, and their bodies are joined into batches for reportMoreData.
     * Non-forced files are deleted once they are handled; forced files that were posted stay until
     * a successful result deletes them.
     */
    public void postCache(boolean isForce){
        String dir;

        if (null == this.mContext) {
            return;
        }

        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }

        ByteArrayOutputStream baos = null;
        try
        {
            File fileCacheDir = new File(this.mContext.getFilesDir().getAbsolutePath() + File.separatorChar + dir);

            if (!fileCacheDir.exists() || !fileCacheDir.isDirectory()) return;

            File[] list = fileCacheDir.listFiles();
            if(list == null || list.length == 0) return;

            KInfocClient kInfocClient = KInfocClient.getInstance(mContext);
            
            // Size of the header-and-public prefix at the start of each same-version record. It is
            // cut off before the bodies are joined, and getAllData gets the record count and the
            // client's public data when a batch is built.
            int headAndPublicSize = kInfocClient.getHeadAndPublicDataSize(kInfocClient.mDataPublic, kInfocClient.mProductId, kInfocClient.mFilePath);
            List<String> fileNames = new ArrayList<String>();
            
            baos = new ByteArrayOutputStream();
            int dataCount = 0;
            int dataSize = 0;
            // Parsed from the app's version string; a value that isn't a number throws, and the
            // catch below ends the run.
            int curVersionCode = Integer.valueOf(KInfocCommon.getVersionCode(this.mContext));
            for (int i = 0;  i < list.length; i++) {
                KSLog.debug("KInfoc", "Post cache " + (i + 1));
                byte[] myData = null;
                String tableName;
                String fileName = list[i].getName();
                if (!list[i].isFile()) {
                    continue;
                }
                
                int idx = fileName.lastIndexOf(SEP_CHAR);
                if (idx == -1) {
                    continue ;
                }
                
                tableName = fileName.substring(0, idx);
                String time = fileName.substring(idx + 1, fileName.length() - 4);
                long fileTime = 0;
                try {
                    fileTime = Long.parseLong(time);
                } catch (NumberFormatException e) {
                    KSLog.printStackTrace(TAG, e);
                }

                if (!mToggle) {
                    list[i].delete();
                    continue ;
                }

                if (mExpireDay > 0) {
                    if (this.getDayDiff(fileTime) >= mExpireDay) {
                        list[i].delete();
                        continue ;
                    }
                }
                myData = KFile.readBuffer(list[i]);

                // A record shorter than its 36-byte header can't be read: dropped like an empty one.
                if(myData == null || myData.length < 36) {
                    list[i].delete();
                    continue;
                }
                
                int versionCode = getDataVersionCode(myData);
                KSLog.debug("KInfoc", " versionCode:" + versionCode);
                if(versionCode != curVersionCode || headAndPublicSize <= 0 ){
                    postData(myData, tableName, isForce, fileTime, true);
                } else {
                    // With headAndPublicSize 100, a 400-byte record adds its last 300 bytes to the
                    // batch.
                    int size = myData.length - headAndPublicSize;
                    // A record no longer than the prefix has no body, so it is deleted without
                    // being sent.
                    if(size <= 0) {
                        list[i].delete();
                        continue;
                    } else {
                        baos.write(myData, headAndPublicSize, size);
                        dataCount ++;
                        dataSize += size;
                        fileNames.add(fileName);
                    }
                    
                    
                }
                // Forced files stay on disk until onSuccess deletes them by name.
                if(!isForce){
                    list[i].delete();
                }
                
                // The check runs after adding, so a batch can exceed 3072 bytes: ten 300-byte
                // bodies make 3000 and wait, and the eleventh makes 3300 and triggers the send.
                if(dataSize > BATCH_REPORT_MAX_SIZE){
                    reportMoreData(isForce, kInfocClient, baos.toByteArray(), fileNames);
                    dataCount = 0;
                    dataSize = 0;
                    baos.close();
                    // A new stream and an empty list start the next batch; reportMoreData has
                    // already copied the names, so clearing the list here leaves the sent batch
                    // intact.
                    baos = new ByteArrayOutputStream();
                    fileNames.clear();
                }
                Thread.sleep(1000);
            }
            
            // Report what is left of the last batch
            if(fileNames.size() > 0){
                reportMoreData(isForce, kInfocClient, baos.toByteArray(), fileNames);
                baos.close();
                fileNames.clear();
            }
        } catch (Exception e) {
            KSLog.debug("KInfoc", "cache report error:" + e.getMessage());
        }finally{
            if(baos != null){
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    // Reads the little-endian version code stored at offset 32 of the data
    private static int getDataVersionCode(byte[]data){
        byte[] firstData = new byte[4];
        System.arraycopy(data, 32, firstData, 0, 4);
        
        // Byte 2 is shifted to the top and then unsigned back down, so it lands in bits 16-23 with
        // no sign bits; bytes 01 02 00 00 give 513. The caller makes sure the data has at least 36
        // bytes.
        int count = (firstData[0]&0xff ) |(firstData[1]<<8&0xff00) 
                |(firstData[2]<<24>>>8) | (firstData[3]<<24);
        return count;
    }
    
    /**
     * Builds one batch with getAllData from the joined bodies, the file count and the client's
     * public data, then posts it to the URL of the shared table name. The names are copied so the
     * caller can clear its list. The batch flag makes onSuccess delete those files, and the
     * nonzero cache time keeps onFail from saving the batch.
     */
    private void reportMoreData(boolean isForce, final KInfocClient kInfocClient, final byte[] data, List<String> fileNames){
        if(fileNames == null || fileNames.size() == 0) return;
        String url = mControl.getServerUrl("shoujikong_public");
        byte[] allData = kInfocClient.getAllData(data,fileNames.size(),
                kInfocClient.mDataPublic,kInfocClient.mProductId,kInfocClient.mFilePath);
        
        KHttpData httpData = new KHttpData();

        httpData.setData(allData);
        httpData.setForce(isForce);
        httpData.setBatch(true);
        List<String> fileNamesTemp = new ArrayList<String>(fileNames);
        httpData.setFileNames(fileNamesTemp);
        httpData.setCacheTime(System.currentTimeMillis());
        mPoster.post(httpData, url, mOnResult);
    }
    
    /**
     * Posts a body that a caller has already joined; no file names or cache time are set on this
     * batch.
     */
    void postMoreData(boolean isForce, final KInfocClient kInfocClient, int size, final byte[] data){
        if(kInfocClient == null) return;
        String url = mControl.getServerUrl("shoujikong_public");
        byte[] allData = kInfocClient.getAllData(data,size,
                kInfocClient.mDataPublic,kInfocClient.mProductId,kInfocClient.mFilePath);
        
        KHttpData httpData = new KHttpData();

        httpData.setData(allData);
        httpData.setForce(isForce);
        httpData.setBatch(true);
        mPoster.post(httpData, url, mOnResult);
    }
    
    public void cleanCache(boolean isForce){
        if (null == this.mContext) {
            return;
        }
        
        String dir;
        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }
        KFileUtil.delAllFile( this.mContext.getFilesDir().getAbsolutePath() +
                File.separatorChar + dir);
    }
    
    /**
     * Rebuilds the name saveCache gave the file, so cacheTime must be the stamp taken from that
     * name.
     */
    public void cleanCacheFile(String tableName, boolean isForce, long cacheTime)
    {
        if (null == this.mContext) {
            return;
        }
        
        String dir;
        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }
        
        KFileUtil.deleteFile(
                this.mContext.getFilesDir().getAbsolutePath() +
                File.separatorChar + dir +
                File.separatorChar + tableName + SEP_CHAR + cacheTime + FILE_EXT);
    }
    
    public void cleanExpireCache(boolean isForce) {
        if (null == this.mContext) {
            return;
        }
        
        if (this.mExpireDay == 0) {
            return;
        }
        
        String dir;
        if (isForce) {
            dir = CACHE_DIR_FORCE;
        } else {
            dir = CACHE_DIR;
        }

        File fileCacheDir = new File(this.mContext.getFilesDir().getAbsolutePath() + File.separatorChar + dir);
        File[] list = fileCacheDir.listFiles();
        // No such directory yet: nothing to clean.
        if (list == null) {
            return;
        }

        for (int i = 0;  i < list.length; i++) {
            if (!list[i].isFile() || !list[i].exists()) {
                continue;
            }
            
            String fileName = list[i].getName();

            if (!list[i].isFile()) {
                continue;
            }
            
            int idx = fileName.lastIndexOf(SEP_CHAR);
            if (idx == -1) {
                continue;
            }

            // Only the stamp matters here; a name that doesn't parse leaves 0, which counts as the
            // whole age since 1970, so the file is deleted.
            String time = fileName.substring(idx + 1, fileName.length() - 4);
            
            long fileTime = 0;
            try {
                fileTime = Long.parseLong(time);
            } catch (NumberFormatException e) {
                KSLog.printStackTrace(TAG, e);
            }
            
            if (this.getDayDiff(fileTime) >= mExpireDay) {
                list[i].delete();
            }
        }
        
        return;
    }
    
    private ExecutorService executor = null;
    
    /**
     * Runs expiry for both directories on the worker thread, after any task already queued there.
     */
    public void cleanExpireCacheThread() {
        if (null == this.mContext) {
            return;
        }
        
        if (this.mExpireDay == 0) {
            return;
        }
        
        executor.submit(new Runnable() {
            @Override
            public void run() {
                cleanExpireCache(true);
                cleanExpireCache(false);
            } 
        });
        
        return;
    }
    
    public boolean isCacheEnable() {
        return mCacheEnable;
    }

    public void setCacheEnable(boolean mCacheEnable) {
        this.mCacheEnable = mCacheEnable;
    }

    public long getExpireDay() {
        return mExpireDay;
    }

    public void setExpireDay(long mExpireDay) {
        this.mExpireDay = mExpireDay;
    }
    
    /**
     * A stamp in the future gives a difference of zero or less, which never reaches a positive
     * expiry.
     */
    private long getDayDiff(long oldTime) {
        long curTime = System.currentTimeMillis();
        
        // Days elapsed, rounded to the nearest whole day: 36 hours gives 2.
        long diff = (long) ((curTime - oldTime) / (24 * 60 * 60 * 1000.0) + 0.5);
        
        return diff;
    }
    
    /**
     * Delay in milliseconds between a network change and the cache run.
     */
    private int mDelayTime = 20000;
    /**
     * Interval of the repeating alarm, 2 hours; it is read only when initAutoPoster sets the
     * alarm.
     */
    private int mTimerWait = 2 * 60 * 60 * 1000;
    
    private PendingIntent mActivitySender = null;
    private AlarmManager mAlarm = null;

    /**
     * Connecting power also triggers a cache run through the UI handler.
     */
    private BroadcastReceiver mPowerConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                UiInstance.getInstance().postRunnableToHandler(PostRunnable);
            }
        }
    };
    
    private Runnable ReportRunnable = new Runnable() {
        @Override
        public void run() {
            KSLog.debug("KInfoc", "Auto Report");
        }
    };
    
    /**
     * Keeps cache runs from overlapping: a trigger that arrives while a run is queued or running
     * is dropped. The worker task clears the flag itself, after both directories have been
     * handled.
     */
    private Runnable PostRunnable = new Runnable() {
        private volatile boolean isRunning = false;

        @Override
        public void run() {
            synchronized (this) {
                if (isRunning)
                    return;
                
                KSLog.debug("KInfoc", "Auto Post");
                isRunning = true;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Forced data goes out on any network and non-forced data only on Wi-Fi,
                        // the same rule postData uses.
                        if (isCacheEnable() && NetWorkConnectUtil.isNetworkAvailable(mContext)) {
                                postOldCache(true);    // 发送强制上报的缓存数据
                                postCache(true);
                                
                                if (NetWorkConnectUtil.isWiFiActive(mContext)) {
                                    postOldCache(false);    // 发送非强制上报的缓存数据
                                    postCache(false);
                                }
                        }
                        isRunning = false;
                    }
                });
            }
        }
    };

    /**
     * Receives the alarm broadcast that initAutoPoster sets up.
     */
    private BroadcastReceiver mActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(TIMER_ACTION)) {
                UiInstance.getInstance().postRunnableToHandler(PostRunnable);
            }
        }
    };   
    
    /**
     * Undoes initAutoPoster. All steps share one try block, so an exception logged at one step
     * skips the steps after it.
     */
    public void uninitAutoPoster() {
        if (this.mContext == null) {
            return;
        }
        
        try {
            ConnectionChangedReceiver.unregisterNetworkListener(this);
            mContext.unregisterReceiver(mPowerConnectReceiver);
            mContext.unregisterReceiver(mActivityReceiver);
            mActivitySender.cancel();
            mAlarm.cancel(mActivitySender);
        } catch (Exception e) {
            KSLog.printStackTrace(TAG, e);
        }
    }
    
    public void initAutoPoster() {
        if (this.mContext == null) {
            return;
        }
        
        try {
            ConnectionChangedReceiver.registerNetworkListener(this);
            
            IntentFilter intFilter = new IntentFilter();
            intFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            mContext.registerReceiver(mPowerConnectReceiver, intFilter);
            
            intFilter = new IntentFilter();
            intFilter.addAction(TIMER_ACTION);
            mContext.registerReceiver(mActivityReceiver, intFilter);
            
            Intent myIntent = new Intent();
            myIntent.setAction(TIMER_ACTION);
            // Kept in a field because uninitAutoPoster cancels the alarm with this same
            // PendingIntent.
            mActivitySender = PendingIntent.getBroadcast(mContext, 0, myIntent, 0);
            
            mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            
            // The first run comes one minute from now, then one every mTimerWait milliseconds; RTC
            // alarms don't wake the device.
            long lFirstTime = System.currentTimeMillis() + 60 * 1000;
            mAlarm.setRepeating(AlarmManager.RTC, lFirstTime,
                    mTimerWait, mActivitySender);
        } catch (Exception e) {
            KSLog.printStackTrace(TAG, e);
        }
    }

    /**
     * 设置网络切换后开始上报的时间
     */
    public void setAutoPostDelayTime(int delay) {
        // Read each time a network change arrives, so a new value applies from the next change.
        mDelayTime = delay;
    }

    /**
     * 设置定时上报的间隔时长
     */
    public void setTimerWaitTime(int time) {
        // Takes effect at the next initAutoPoster, because the alarm interval is set there.
        mTimerWait = time;
    }

    @Override
    public void NetworkChangeNotify(int networkType) {
        // Each change schedules a run after mDelayTime milliseconds; PostRunnable drops those that
        // arrive while a run is under way.
        UiInstance.getInstance().postRunnableDelayedToHandler(PostRunnable, mDelayTime);
    }
}
