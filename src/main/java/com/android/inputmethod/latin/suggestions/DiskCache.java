/*
 * Stores string values as files in a cache directory, one file per key, and limits the directory
 * by total bytes and by file count, evicting the least recently used file first. DiskCache writes
 * and reads the files. CacheSizeLimiter keeps each file's last-use time along with the running
 * size and count. putWithSaveTime adds a header with the save time and a lifetime, and getAsString
 * deletes and hides values whose lifetime has passed. The tracking map is filled by a background
 * scan at construction, so the counters can lag behind the directory at first.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
    /**
     * Keyed by absolute directory path plus "_" and the process id, so repeated calls for one
     * directory in one process return the same object and share one limiter.
     */
    private static Map<String, DiskCache> sInstances = new HashMap<>();
    private CacheSizeLimiter cacheSizeLimiter;

    public static DiskCache getInstance(Context context, long maxSize, int maxCount) {
        // The context overload always uses the "ACache" subdirectory of the app cache directory.
        File cacheDir = new File(context.getCacheDir(), "ACache");
        return getInstance(cacheDir, maxSize, maxCount);
    }

    public static DiskCache getInstance(File cacheDir, long maxSize, int maxCount) {
        // getAbsoluteFile() prints the same text as the getAbsolutePath() used when storing, so
        // lookup and store build the same key. maxSize and maxCount only apply on first creation;
        // later calls with other limits get the existing instance unchanged.
        DiskCache manager = sInstances.get(cacheDir.getAbsoluteFile() + myPid());
        if (manager == null) {
            manager = new DiskCache(cacheDir, maxSize, maxCount);
            sInstances.put(cacheDir.getAbsolutePath() + myPid(), manager);
        }
        return manager;
    }

    /**
     * 保证不同进程获得不同的cache
     * */
    private static String myPid() {
        return "_" + android.os.Process.myPid();
    }

    private DiskCache(File cacheDir, long maxSize, int maxCount) {
        // A missing directory that cannot be created fails with a RuntimeException. An existing
        // directory is reused, and its files are counted by the limiter's scan.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        cacheSizeLimiter = new CacheSizeLimiter(cacheDir, maxSize, maxCount);
    }

    public void put(String key, String value) {
        File file = cacheSizeLimiter.getFile(key);
        // Deleting the old entry first subtracts its size and count, so overwriting a key is not
        // counted twice.
        cacheSizeLimiter.deleteEntry(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is registered and the limits are enforced even when the
            // write threw.
            cacheSizeLimiter.onFileAdded(file);
        }
    }

    public void putWithSaveTime(String key, String value, int saveTimeSeconds) {
        // Values stored with plain put have no header and never expire.
        put(key, CacheValueCodec.encode(saveTimeSeconds, value));
    }

    public String getAsString(String key) {
        // Marks the file as just used even when the read then finds nothing, which moves it to the
        // back of the eviction order.
        File file = cacheSizeLimiter.touchFile(key);
        if (!file.exists()) {
            return null;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String readString = "";
            char[] buffer = new char[1024];
            int read;
            while ((read = bufferedReader.read(buffer)) != -1) {
                readString += new String(buffer, 0, read);
            }

            // Values without a valid header count as not expired, and decode returns them
            // unchanged.
            if (!CacheValueCodec.isExpired(readString)) {
                return CacheValueCodec.decode(readString);
            } else {
                // An expired value is deleted here, so later reads find no file.
                remove(key);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; errors are printed, not rethrown.
        return null;
    }

    public boolean remove(String key) {
        // Returns whether the file was deleted. The counters drop only for files the limiter was
        // tracking.
        return cacheSizeLimiter.deleteEntry(key);
    }

    /**
     * Header layout: the save time in ms, zero-padded to 13 digits, then '-', then the lifetime in
     * seconds, then one space, then the value.
     */
    private static class CacheValueCodec {

        private static boolean isExpired(String str) {
            return isExpired(str.getBytes());
        }

        private static boolean isExpired(byte[] headerAndValue) {
            String[] headerAndData = splitHeader(headerAndValue);
            if (headerAndData == null || headerAndData.length != 2) {
                return false;
            }
            String timeStr = headerAndData[0];
            while (timeStr.startsWith("0")) {
                timeStr = timeStr.substring(1, timeStr.length());
            }
            long savedTime = Long.valueOf(timeStr);
            long cacheTime = Long.valueOf(headerAndData[1]);
            // Example: a value saved at 5000 ms with lifetime 60 is expired once the clock passes
            // 5000 + 60 * 1000 = 65000.
            return System.currentTimeMillis() > savedTime + cacheTime * 1000;
        }

        private static String encode(int saveTimeSeconds, String value) {
            return buildHeaderPrefix(saveTimeSeconds) + value;
        }

        private static String decode(String str) {
            if (str == null) {
                return null;
            }
            byte[] valueAndHeader = str.getBytes();
            if (!hasValidHeader(valueAndHeader)) {
                return str;
            }
            // Cuts at the first space, which ends the header; spaces inside the value are kept.
            return str.substring(str.indexOf(' ') + 1, str.length());
        }

        /**
         * Needs more than 15 bytes, '-' at index 13, and the first space after index 14, so at
         * least one lifetime digit sits between them.
         */
        private static boolean hasValidHeader(byte[] headerAndValue) {
            return headerAndValue != null
                    && headerAndValue.length > 15
                    && headerAndValue[13] == '-'
                    && indexOfChar(headerAndValue, ' ') > 14;
        }

        private static String[] splitHeader(byte[] headerAndValue) {
            if (!hasValidHeader(headerAndValue)) {
                return null;
            }
            int index = indexOfChar(headerAndValue, ' ');
            // Bytes 0 to 12 hold the padded time; bytes from 14 up to the space hold the lifetime.
            String header = new String(copyOfRange(headerAndValue, 0, 13));
            String data = new String(copyOfRange(headerAndValue, 14, index));
            return new String[]{header, data};
        }

        private static int indexOfChar(byte[] data, char ch) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] copyOfRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            // If the range runs past the end of the source, the rest of the copy stays zero.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static String buildHeaderPrefix(int saveTime) {
            String timePrefix = System.currentTimeMillis() + "";
            // 左侧补0至13位
            while (timePrefix.length() < 13) {
                timePrefix = "0" + timePrefix;
            }
            // Example: saveTime 60 at clock 5000 ms gives "0000000005000-60 ".
            return timePrefix + "-" + saveTime + " ";
        }
    }

    /**
     * Tracks each cache file with the time it was last written or read, and keeps currentSize and
     * currentCount in step with the tracked files. A synchronized map and atomic counters are used
     * because the startup scan runs on another thread.
     */
    public class CacheSizeLimiter {

        private final Map<File, Long> lastModifiedMap = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File cacheDir;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;

        private CacheSizeLimiter(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            currentSize = new AtomicLong();
            currentCount = new AtomicInteger();
            scanExistingFiles();
        }

        private void scanExistingFiles() {
            // Runs on a new thread so construction does not wait for the listing. Files that a put
            // registered before the scan reached them are skipped, so they are not counted twice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (null != files) {
                        int size = 0;
                        int count = 0;
                        for (File file : files) {
                            if (lastModifiedMap.containsKey(file)) {
                                continue;
                            }
                            size += fileSize(file);
                            count++;
                            lastModifiedMap.put(file, file.lastModified());
                        }
                        currentSize.addAndGet(size);
                        currentCount.addAndGet(count);
                    }
                }
            }).start();
        }

        private void onFileAdded(File file) {
            int curCount = currentCount.get();
            // Example: with maxCount 3 and 3 files tracked, one oldest file is evicted, leaving 2,
            // and the increment below brings the count back to 3.
            while (curCount + 1 > maxCount) {
                long freedSize = evictOldest();
                currentSize.addAndGet(-freedSize);
                curCount = currentCount.addAndGet(-1);
            }
            currentCount.addAndGet(1);
            long valueSize = fileSize(file);
            long curCacheSize = currentSize.get();
            // Evicts until the new file fits under maxSize or nothing tracked is left. The new
            // file is not in the map yet, so it is never chosen for eviction.
            while (curCacheSize + valueSize > maxSize && !lastModifiedMap.isEmpty()) {
                long freedSize = evictOldest();
                curCacheSize = currentSize.addAndGet(-freedSize);
            }
            currentSize.addAndGet(valueSize);
            Long currentTime = System.currentTimeMillis();
            // The same timestamp goes to disk and to the map, so a later startup scan sees the
            // same order.
            file.setLastModified(currentTime);
            lastModifiedMap.put(file, currentTime);
        }

        private File touchFile(String key) {
            File file = getFile(key);
            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            // Only tracked files get a new time in the map; the disk timestamp is set either way.
            if (lastModifiedMap.containsKey(file)) {
                lastModifiedMap.put(file, currentTime);
            }
            return file;
        }

        private File getFile(String key) {
            // The file name is the decimal hashCode of the key, so keys with equal hash codes
            // share one file.
            return new File(cacheDir, key.hashCode() + "");
        }

        private boolean deleteEntry(String key) {
            File file = getFile(key);
            if (lastModifiedMap.remove(file) != null) {
                currentSize.addAndGet(-fileSize(file));
                currentCount.addAndGet(-1);
            }
            return file.delete();
        }

        private long evictOldest() {
            // With nothing tracked there is nothing to delete, and the caller subtracts 0.
            if (lastModifiedMap.isEmpty()) {//假如已经没有文件，返回
                return 0;
            }
            Set<Map.Entry<File, Long>> entries = lastModifiedMap.entrySet();
            File toEvict = null;
            Long minTime = null;
            // Iterating a synchronizedMap's entry set needs the map's own lock. The scan picks the
            // smallest timestamp and keeps the first one seen on ties.
            synchronized (lastModifiedMap) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (toEvict == null) {
                        toEvict = entry.getKey();
                        minTime = entry.getValue();
                    } else {
                        Long lastValueModified = entry.getValue();
                        if (lastValueModified < minTime) {
                            minTime = lastValueModified;
                            toEvict = entry.getKey();
                        }
                    }
                }
            }
            long fileSize = fileSize(toEvict);
            toEvict.delete();
            // The caller, not this method, lowers the size and count by the returned size.
            lastModifiedMap.remove(toEvict);
            return fileSize;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

}
