/*
 * Lazily creates one shared instance each of a suggestion DiskCache, a ResourceExecutor, an
 * OkHttpClient and an AppServices, and every getter returns the stored object on later calls. The
 * executor and HTTP client getters use double-checked locking on volatile fields, and each locks a
 * different class object. The cache and AppServices getters check and assign without a lock. Both
 * of those read MainApp.getContext() on their first call.
 */
package app.ime

import okhttp3.OkHttpClient
import app.resources.ResourceExecutor
import app.services.AppServices
import app.util.ServiceHolder
import com.android.inputmethod.latin.suggestions.DiskCache
import com.app.application.MainApp
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * 应用单例管理类
 * 提供各种单例实例，确保在整个应用生命周期中唯一
 */
object AppSingletons {
    // 磁盘缓存
    private var suggestionCache: DiskCache? = null

    @Volatile
    private var executor: ResourceExecutor? = null

    @Volatile
    private var httpClient: OkHttpClient? = null
    
    private var videoProxy: AppServices? = null

    // 建议缓存（磁盘缓存）
    @JvmStatic
    fun getSuggestionCache(): DiskCache {
        if (suggestionCache == null) {
            // 最大 250 MB，最多 200 个文件
            suggestionCache = DiskCache.getInstance(
                MainApp.getContext(),
                262144000,
                200
            )
        }
        return suggestionCache!!
    }

    // 获取线程池执行器
    @JvmStatic
    fun getExecutor(): Executor {
        if (executor == null) {
            synchronized(ResourceExecutor::class.java) {
                // The second check means that when two threads pass the outer check together, only
                // the first one to get the lock builds the executor.
                if (executor == null) {
                    executor = ResourceExecutor()
                }
            }
        }
        return executor!!
    }

    /**
     * 获取 OkHttpClient 实例
     */
    @JvmStatic
    fun getHttpClient(): OkHttpClient {
        if (httpClient == null) {
            // This locks the MainApp class object, so building the client never waits on the
            // executor's lock.
            synchronized(MainApp::class.java) {
                if (httpClient == null) {
                    httpClient = OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)    // 5秒连接超时
                        .readTimeout(15, TimeUnit.SECONDS)     // 15秒读取超时
                        .writeTimeout(15, TimeUnit.SECONDS)    // 15秒写入超时
                        .build()
                }
            }
        }
        return httpClient!!
    }
    
    /**
     * 获取 AppServices 实例
     */
    @JvmStatic
    fun getVideoProxy(): AppServices {
        if (videoProxy == null) {
            videoProxy = ServiceHolder.getService(MainApp.getContext())
        }
        return videoProxy!!
    }
}
