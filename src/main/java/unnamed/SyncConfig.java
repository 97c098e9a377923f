/*
 * Static defaults for the sync code, set once in the static initializer. In the code shown,
 * SyncController reads threadCount, retryLimit, maxRecords and largeChunkSize; the medium and
 * large chunk sizes work out to 20480 and 40960.
 */
package unnamed;

public final class SyncConfig
{

    public static boolean gzipEnabled;
    public static int retryLimit;
    public static int timeoutMillis;
    public static String encoding;
    public static int threadCount;
    public static int smallChunkSize;
    public static int mediumChunkSize;
    public static int largeChunkSize;
    public static int maxRecords;
    public static int syncIntervalMillis;

    static 
    {
        gzipEnabled = true;
        retryLimit = 5;
        timeoutMillis = 120000;
        encoding = "UTF-8";
        threadCount = 1;
        smallChunkSize = 2048;
        mediumChunkSize = 10240 * 2;
        largeChunkSize = 10240 * 4;
        maxRecords = 50;
        syncIntervalMillis = 600000;
    }
}
