/*
 * Picks sentence-ending punctuation for recognized speech by language tag and offers punctuation
 * candidates. English tags get '?' when the last word is a question word, and '.' otherwise. The
 * three Chinese tags get a full-width '？' when the text contains a question word or starts with a
 * short one, and '。' otherwise. Any other tag gets '.'. getPunctuationCandidates tests only the
 * Chinese lists, whatever the language.
 */
package com.android.inputmethod.keyboard.speech

object PunctuationHelper {
    private val modalParticles = arrayOf("哦", "吧", "嘛", "啊")
    private val questionWordsZh = arrayOf("吗", "什么", "怎么办", "呢", "啥", "哪里", "谁", "如何")
    private val questionWordsZhShort = arrayOf("哪", "谁", "如何")

    private val questionWordsEn = arrayOf("why", "how", "who", "what", "when","do", "are", "is", "would", "should", "could", "can", "shall", "which", "does")

    /** [language] Locale of english, mandarin_china, hongkong and taipei */
    fun appendPunctuation(srcResult: String, language: String): String {
        when (language) {
            "en-US",
            "en-GB" -> {
                var result = ""
                // The last word is compared whole, so "this" does not count as "is".
                questionWordsEn.forEach {
                    // With no space, the whole trimmed text is the last word. "where is " gives
                    // "is" and returns "where is ?", since srcResult is appended to untrimmed.
                    if (srcResult.trimEnd().substringAfterLast(' ').equals(it, ignoreCase = true)) {
                        result = srcResult + '?'
                    }
                }
                if (result.isEmpty()) {
                    return srcResult + '.'
                }
                return result
            }
            "cmn-Hans-CN",
            "cmn-Hans-HK",
            "cmn-Hant-TW" -> {
                // 是否包含疑问词
                var result = ""
                questionWordsZh.forEach {
                    if (srcResult.contains(it)) {
                        result = srcResult + '？'
                    }
                }
                if (result.isEmpty()) {
                    questionWordsZhShort.forEach {
                        // Only "哪" adds a match here, because "谁" and "如何" were already tested by
                        // contains above.
                        if (srcResult.startsWith(it)) {
                            result = srcResult + '？'
                        }
                    }
                }
                if (result.isEmpty()) {
                    return srcResult + '。'
                }
                return result
            }
            else -> {
                return srcResult + '.'
            }
        }
    }

    /**
     * Null or empty text gives null. A question word wins over a modal particle and yields only
     * "？", a particle yields three candidates, and neither yields null.
     */
    fun getPunctuationCandidates(srcResult: String?): List<String>? {
        if (srcResult == null || srcResult.isEmpty()) {
            return null
        }
        //是否包含疑问词
        if (questionWordsZh.any {
                    srcResult.contains(it)
                }) {
            return listOf("？")
        }
        if (modalParticles.any {
                    srcResult.contains(it)
                }) {
            return listOf("！", "，", "？")
        }
        return null
    }
}
