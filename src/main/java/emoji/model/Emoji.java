/*
 * Holds one emoji: display text, code string, optional skin-tone variants and a zero-width-joiner
 * split position in the code. addSkin creates the tone list on first use and makes the base emoji
 * the current tone. getToneByToneCode finds a variant by a substring of its code.
 */
package emoji.model;

import android.text.TextUtils;

import com.UnProguard;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Emoji implements UnProguard, Serializable {
    private static final long serialVersionUID = 1;

    /** display text */
    public String text;

    /** unicode code */
    public String code;

    public int tmp_icon_id = 0;

    public List<Emoji> tone_list;
    public Emoji curTone;

    //for zwj emoji
    public int firstZwjJoin = -1;

    public Emoji(String text, String code) {
        this.text = text;
        this.code = code;
    }

    public void addSkin(Emoji emoji) {
        if (tone_list == null) {
            tone_list = new LinkedList<>();
            curTone = this;
        }
        tone_list.add(emoji);
    }

    public boolean hasSkin() {
        return null != tone_list;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Emoji) {
            Emoji icon = (Emoji)obj;
            // Two emoji are equal when their text matches, including both null; code and tones are
            // ignored.
            return TextUtils.equals(text, icon.text);
        }
        return false;
    }

    /**
     * Code of the first element of a zwj sequence.
     */
    public String getFirstElementCode() {
        // With firstZwjJoin = 6 the result is the first five characters of code; values of 0 or
        // below return code unchanged.
        if (firstZwjJoin > 0) {
            return code.substring(0, firstZwjJoin-1);
        } else {
            return code;
        }
    }

    /**
     * get the tone variant whose code contains the given tone code.
     */
    public Emoji getToneByToneCode(String code) {
        if (tone_list == null) return  null;

        for (Emoji t : tone_list){
            // Matching is by substring and the first match in insertion order wins.
            if(t.code.contains(code)){
                return t;
            }
        }
        return null;
    }
}
