/*
 * Stand-in for the pinyin decoder service (a native decoding engine with its dictionary, not in
 * the tree and not served). It answers IPinyinDecoderService from a small pinyin table shipped
 * below: syllables with their characters, a few multi-syllable words, and a few words that follow
 * others. It runs in the app's process.
 */
package com.android.inputmethod.pinyin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PinyinDecoderService extends Service {

    /**
     * These tables, filled once in the static block, are the whole vocabulary. Nothing chosen is
     * ever learned, unlike the engine, which adds chosen words to a user dictionary.
     */
    private static final Map<String, String> SYLLABLES = new LinkedHashMap<>();
    private static final Map<String, String> WORDS = new LinkedHashMap<>();
    private static final Map<String, String[]> NEXT = new LinkedHashMap<>();

    static {
        String[] s = {
                "a", "啊阿", "ai", "爱矮", "ba", "八把吧", "bu", "不步", "da", "大打达", "de", "的得地",
                "ge", "个哥", "guo", "国过果", "hao", "好号", "he", "和喝", "hen", "很", "jia", "家加",
                "jian", "见间件", "le", "了乐", "ma", "吗妈马", "men", "们门", "ni", "你呢泥", "qi", "气起期",
                "ren", "人认", "shang", "上商", "shi", "是时十事", "ta", "他她它", "tian", "天田",
                "wo", "我握", "xia", "下夏", "xie", "谢写些", "yi", "一以已", "zai", "在再", "zao", "早造",
                "zhong", "中种重"};
        for (int i = 0; i < s.length; i += 2) SYLLABLES.put(s[i], s[i + 1]);
        String[] w = {"ni'hao", "你好", "zhong'guo", "中国", "zhong'guo'ren", "中国人", "xie'xie", "谢谢",
                "zai'jian", "再见", "wo'men", "我们", "tian'qi", "天气", "da'jia", "大家", "zao'shang", "早上"};
        for (int i = 0; i < w.length; i += 2) WORDS.put(w[i], w[i + 1]);
        NEXT.put("你好", new String[]{"吗", "啊"});
        NEXT.put("谢谢", new String[]{"你", "大家"});
        NEXT.put("中国", new String[]{"人"});
        NEXT.put("我", new String[]{"们", "是", "很好"});
        NEXT.put("天气", new String[]{"很好"});
    }

    private String spelling = "";
    private final List<Integer> starts = new ArrayList<>();
    private int decodedEnd;
    private String fixedText = "";
    private final List<String> candidates = new ArrayList<>();
    private final List<String> predictions = new ArrayList<>();

    private final IPinyinDecoderService.PinyinDecoderServiceStub binder = new IPinyinDecoderService.PinyinDecoderServiceStub() {
        @Override
        public void resetState() {
            spelling = "";
            fixedText = "";
            search();
        }

        @Override
        public int decodeBytes(byte[] pyBuf, int pyLen) {
            String input = new String(pyBuf, 0, pyLen);
            if (!input.startsWith(spelling) || fixedText.length() > 0 && input.length() < spelling.length()) {
                fixedText = "";
            }
            spelling = input;
            return search();
        }

        @Override
        public int decodeWithFlags(int pos, boolean isPosInSpellingId, boolean clearFixed) {
            int from = pos;
            int to = pos + 1;
            if (isPosInSpellingId && pos < starts.size()) {
                from = starts.get(pos);
                to = pos + 1 < starts.size() ? starts.get(pos + 1) : decodedEnd;
            }
            if (from >= 0 && to <= spelling.length() && from < to) {
                spelling = spelling.substring(0, from) + spelling.substring(to);
            }
            if (clearFixed && fixedText.length() > 0 && fixedText.length() <= starts.size()
                    && from < (fixedText.length() < starts.size() ? starts.get(fixedText.length()) : decodedEnd)) {
                fixedText = "";
            }
            return search();
        }

        @Override
        public int chooseCandidate(int choiceId) {
            if (choiceId < 0 || choiceId >= candidates.size()) {
                return candidates.size();
            }
            fixedText = choiceId == 0 ? candidates.get(0) : fixedText + candidates.get(choiceId);
            return search();
        }

        @Override
        public int[] getSyllableStarts() {
            int[] result = new int[starts.size() + 2];
            result[0] = starts.size();
            for (int i = 0; i < starts.size(); i++) result[i + 1] = starts.get(i);
            result[starts.size() + 1] = decodedEnd;
            return result;
        }

        @Override
        public String getSpellingString(boolean decoded) {
            return decoded ? spelling.substring(0, decodedEnd) : spelling;
        }

        @Override
        public int getSpellingCount(boolean decoded) {
            return decoded ? decodedEnd : spelling.length();
        }

        @Override
        public String getCandidateAt(int choiceId) {
            return choiceId >= 0 && choiceId < candidates.size() ? candidates.get(choiceId) : "";
        }

        @Override
        public int getFixedLength() {
            return fixedText.length();
        }

        @Override
        public List<String> getPredictions(int start, int num, int sentFixedLen) {
            List<String> result = new ArrayList<>();
            for (int i = start; i < start + num && i < candidates.size(); i++) {
                String c = candidates.get(i);
                result.add(i == 0 ? c.substring(Math.min(sentFixedLen, c.length())) : c);
            }
            return result;
        }

        @Override
        public int lookupPinyin(String history) {
            predictions.clear();
            for (int i = 0; i < history.length() && predictions.isEmpty(); i++) {
                String[] next = NEXT.get(history.substring(i));
                if (next != null) {
                    for (String n : next) predictions.add(n);
                }
            }
            return predictions.size();
        }

        @Override
        public List<String> getCandidatesPage(int start, int num) {
            return new ArrayList<>(predictions.subList(Math.min(start, predictions.size()),
                    Math.min(start + num, predictions.size())));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Splits the spelling into syllables and builds the candidates; returns their number. */
    private int search() {
        starts.clear();
        candidates.clear();
        int p = 0;
        List<String> syllables = new ArrayList<>();
        while (p < spelling.length()) {
            if (spelling.charAt(p) == '\'') {
                p++;
                continue;
            }
            String found = null;
            // At each position this takes only the longest matching syllable, so exactly one split
            // of the spelling is tried. The engine instead weighs several possible splits against
            // one another.
            for (String s : SYLLABLES.keySet()) {
                if (spelling.startsWith(s, p) && (found == null || s.length() > found.length())) found = s;
            }
            if (found == null) {
                // an unfinished last syllable: the first syllable it begins
                String rest = spelling.substring(p);
                for (String s : SYLLABLES.keySet()) {
                    if (s.startsWith(rest)) {
                        found = s;
                        break;
                    }
                }
                if (found == null) break;
                starts.add(p);
                syllables.add(found);
                p = spelling.length();
                break;
            }
            starts.add(p);
            syllables.add(found);
            p += found.length();
        }
        decodedEnd = p;
        if (fixedText.length() > syllables.size()) fixedText = "";
        if (syllables.isEmpty()) return 0;
        int k = fixedText.length();
        // 0: the whole sentence, words first
        StringBuilder sentence = new StringBuilder(fixedText);
        for (int i = k; i < syllables.size(); ) {
            int len = longestWord(syllables, i);
            sentence.append(len > 0 ? WORDS.get(key(syllables, i, len)) : SYLLABLES.get(syllables.get(i)).substring(0, 1));
            i += Math.max(len, 1);
        }
        add(sentence.toString());
        if (k == syllables.size()) return candidates.size();
        // then the words starting at the first unfixed syllable, longest first
        for (int len = syllables.size() - k; len >= 2; len--) {
            String word = WORDS.get(key(syllables, k, len));
            if (word != null) add(word);
        }
        // then its characters
        for (char c : SYLLABLES.get(syllables.get(k)).toCharArray()) add(String.valueOf(c));
        return candidates.size();
    }

    private void add(String candidate) {
        if (!candidates.contains(candidate)) candidates.add(candidate);
    }

    private static int longestWord(List<String> syllables, int from) {
        for (int len = syllables.size() - from; len >= 2; len--) {
            if (WORDS.containsKey(key(syllables, from, len))) return len;
        }
        return 0;
    }

    private static String key(List<String> syllables, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + len; i++) {
            if (sb.length() > 0) sb.append('\'');
            sb.append(syllables.get(i));
        }
        return sb.toString();
    }
}
