/*
 * Holds an ordered list of candidate entries, each carrying only its word text, and hands back the
 * same list it was given.
 */
package com.android.inputmethod.latin;

import java.util.List;

/**
 * The candidate words offered for the current input, in order.
 */
public class SuggestedWords {

    /**
     * Stored by reference as passed in, so later changes the caller makes to that list show
     * through here.
     */
    private final List<SuggestedWordInfo> suggestionList;

    public SuggestedWords(List<SuggestedWordInfo> suggestionList) {
        this.suggestionList = suggestionList;
    }

    public List<SuggestedWordInfo> suggestionList() {
        return suggestionList;
    }

    public static class SuggestedWordInfo {
        public final String word;

        public SuggestedWordInfo(String word) {
            this.word = word;
        }
    }
}
