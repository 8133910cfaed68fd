/*
 * Keeps the current source and target translation languages and translates text, answering
 * repeated requests from a database cache. setTranslateView must run first: it stores the view
 * that supplies the name-to-code map and the API, then loads the recently used language lists from
 * preferences and turns the first entry of each into srcCode and aimCode. translate looks up the
 * cache by those codes and the exact text, and calls the API on a background thread only on a
 * miss. Every reply reaches the callback through notifyResult on the UI thread.
 */
package com.pelvitix.setting.translateball.manager

import android.content.Context
import android.support.v4.util.ArrayMap
import app.resources.PrefUtils
import com.android.inputmethod.keyboard.translate.TranslateResult
import com.android.inputmethod.keyboard.translate.TranslateResult.LdResult
import com.android.inputmethod.keyboard.translate.TranslateResult.SentenceEntity
import com.android.inputmethod.keyboard.translate.TranslateView
import com.android.inputmethod.latin.utils.LocaleUtils
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.db.TranslateCache
import viewnode.ViewNode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import java.io.IOException
import java.util.LinkedList
import java.util.Locale

object TranslateManager {
    /**
     * Cleared by onTerminate; while null, translate returns without calling the callback, and
     * languageMap is null, so the codes fall back to their defaults.
     */
    private var translateView: TranslateView? = null

    /**
     * Recently used source display names; the first entry is the current choice.
     */
    var srcLanguages: MutableList<String> = ArrayList()
        private set
    private val languageMap: ArrayMap<String, String>?
        get() = translateView?.languageCodeMap
    var aimLanguages: MutableList<String> = ArrayList()
        private set
    val srcLinkedList: LinkedList<String>
        get() = translateView!!.languageNames


    /**
     * "auto" asks the API to detect the language, and it is also part of the cache key.
     */
    private var srcCode: String = ""
    private var aimCode: String = ""

    fun setSrcLanguage(srcDisPlayName: String) {
        // Example: with [A, B, C], choosing C gives [C, A, B], stored as "C,A,B".
        val languages = TranslateManager.moveToFront(srcDisPlayName, srcLanguages)
        srcCode = languageMap?.get(srcDisPlayName) ?: "auto"
        PrefUtils.setStringPref("sp_key_type_src_list", languages)
    }

    fun setAimLanguage(aimDisPlayName: String) {
        val languages = TranslateManager.moveToFront(aimDisPlayName, aimLanguages)
        aimCode = languageMap?.get(aimDisPlayName) ?: "en"
        PrefUtils.setStringPref("sp_key_type_aim_list", languages)
    }


    fun setTranslateView(translateView: TranslateView) {
        this.translateView = translateView
        // Languages load after the view is assigned so that languageMap can resolve the codes.
        loadLanguages()
    }

    fun loadLanguages() {
        // split always returns at least one element, so index 0 below exists even for an empty
        // stored string.
        srcLanguages = PrefUtils.getStringPref("sp_key_type_src_list", "Detect Language").split(",").toMutableList()

        val locale = Locale.getDefault()
        val defLanguage = locale.language
        // The target default is the display name of the device language.
        aimLanguages = PrefUtils.getStringPref("sp_key_type_aim_list", getLocaleDisplayName(defLanguage)).split(",").toMutableList()

        srcCode = if (srcLanguages[0] == "Detect Language") {
            "auto"
        } else {
            languageMap?.get(srcLanguages[0]) ?: "auto"
        }
        // This label maps straight to "zh-CN" without consulting the map.
        aimCode = if (aimLanguages[0] == "中文") {
            "zh-CN"
        } else {
            languageMap?.get(aimLanguages[0]) ?: "en"
        }
    }

    fun onTerminate() {
        translateView = null
    }

    /**
     * Locks the object only while it checks the cache and starts the request; the network call
     * itself runs later on another thread.
     */
    @Synchronized
    fun translate(context: Context, srcString: String, viewNode: ViewNode, callback: (viewNode: ViewNode, srcString: String, aimString: String?) -> Unit) {
        if (translateView == null) {
            return
        }

        // Translated sentences are joined with no separator.
        fun toText(translateResult: TranslateResult): String {
            val sb = StringBuilder()
            for (result in translateResult.sentences) {
                sb.append(result.trans)
            }
            return sb.toString()
        }

        fun notifyResult(result: String?) {
            context.runOnUiThread { callback(viewNode, srcString, result) }
        }

        try {
            // Only the first matching row is used.
            val list = ThemeDatabase.getInstance().queryTranslateCache(srcCode, aimCode, srcString)
            if (list.size > 0) {
                val translateCache = list[0]
                // A one-sentence result is built from the cached row so that both paths produce
                // their text through toText.
                val translateResult = TranslateResult()
                val sentences = ArrayList<SentenceEntity>()
                val sentence = SentenceEntity()
                sentence.orig = translateCache.orig
                sentence.trans = translateCache.trans
                sentences.add(sentence)
                val srclangs = ArrayList<String>()
                srclangs.add(translateCache.srcLang)
                val ldResult = LdResult()
                ldResult.srclangs = srclangs
                translateResult.sentences = sentences
                translateResult.ld_result = ldResult
                notifyResult(toText(translateResult))
            } else {
                // The API is read before going async, so a later onTerminate does not affect a
                // request already started.
                val translateApi = translateView?.translateApi
                doAsync {
                    var translateResult: TranslateResult? = null
                    try {
                        translateResult = translateApi?.translate(srcCode, aimCode, srcString, true)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // On failure translateResult stays null, so the check below reports null.
                    }
                    if (null == translateResult) {
                        notifyResult(null)
                    } else {
                        val sbTrans = StringBuilder()
                        val sbOrig = StringBuilder()
                        for (result in translateResult.sentences) {
                            sbTrans.append(result.trans)
                            sbOrig.append(result.orig)
                        }
                        val ldResult = translateResult.ld_result
                        val srcLang = ldResult.srclangs[0]
                        // The row is stored under srcCode, the code later lookups use ("auto" included).
                        val translateCache = TranslateCache(null, srcCode, aimCode, sbOrig.toString(), sbTrans.toString())
                        // Later requests with the same codes and text then hit the cache.
                        ThemeDatabase.getInstance().insertTranslateCache(translateCache)

                        notifyResult(toText(translateResult))
                    }
                }
            }
        } catch (e: IOException) {
            // Reached when the cache query throws; the caller still gets a null reply.
            e.printStackTrace()
            notifyResult(null)
        }
    }

    private fun getLocaleDisplayName(code: String): String {
        // Hyphens become underscores, for example "zh-CN" becomes "zh_CN".
        val locale = LocaleUtils.constructLocaleFromString(code.replace("-", "_"))
        val name = locale.displayName
        // A name containing this phrase is replaced by a fixed label.
        return if (name.contains("人民共和")) "中文 (简体)" else name
    }

    /**
     * Moves [s] to the front of [list] and returns the list joined by commas.
     */
    private fun moveToFront(s: String, list: MutableList<String>): String {
        // Only the first match is removed; if s is absent, the list grows by one.
        val iIterator = list.iterator()
        while (iIterator.hasNext()) {
            if (iIterator.next() == s) {
                iIterator.remove()
                break
            }
        }
        list.add(0, s)
        return list.joinToString(",")
    }
}
