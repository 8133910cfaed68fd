/*
 * Reply of the OCR general_basic request: error_code is 0 on success, and words_result holds one
 * entry per recognised line.
 */
package viewnode

data class OcrResult(
    val error_code: Int = 0,
    val words_result: List<Words>? = null
) {
    data class Words(val words: String? = null)
}
