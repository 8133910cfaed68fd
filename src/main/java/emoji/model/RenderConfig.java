/*
 * Serializable settings recording the lengths of two system emoji font files, a sans content
 * string and a text color, all defaulting to zero or null.
 */
package emoji.model;

import com.UnProguard;

import java.io.Serializable;

public class RenderConfig implements UnProguard, Serializable {
    private static final long serialVersionUID = 1;

    //system emoji font file lengths
    public long system_fonts_androidemoji_ttf_len  = 0;
    public long system_fonts_notocoloremoji_ttf_len= 0;
    public String sans_loc_content = null;

    //config
    public int text_color = 0;
}
