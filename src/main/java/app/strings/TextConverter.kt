package app.strings

/**
 * Text Conversion Class
 */
object TextConverter {

    /**
     * Convert string using character mapping table
     */
    @Synchronized
    fun convert(sourceStr: String): String {
        // Each UTF-16 unit is looked up on its own, so a surrogate pair is matched as two separate
        // halves.
        val str = StringBuilder()
        
        for (i in sourceStr.indices) {
            val ch = sourceStr.substring(i, i + 1)
            val index = getCharIndex(ch)
            if (index == -1) {
                str.append(ch)
            } else {
                // An index found in StringTable2's table is used in StringTable's traditional chars,
                // so both must stay in the same order.
                str.append(StringTable.getTraditionalChars()[index])
            }
        }
        return str.toString()
    }
    
    /**
     * Get the index of a character in the mapping table, or -1 if it is not there
     */
    private fun getCharIndex(ch: String): Int {
        var index = -1

        val table = StringTable2.getTable()
        for (j in table.indices) {
            if (ch == table[j]) {
                index = j
                break
            }
        }
        
        return index
    }
}
