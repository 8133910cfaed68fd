/*
 * A list of emoji plus a tone count and resource names for its tab icon and headers; the names
 * default to the recents entries.
 */
package emoji.model;

import com.UnProguard;

import java.io.Serializable;
import java.util.List;

public class EmojiGroup implements UnProguard, Serializable {
    private static final long serialVersionUID = 2;

    public List<Emoji> list;

    public int toneCount;

    public String tabIconName = "emoji_icon_recents";
    public String headerName = "emoji_header_recents";
    public String headerSecondName = "";

    public EmojiGroup(List<Emoji> list) {
        this.list = list;
    }
}
