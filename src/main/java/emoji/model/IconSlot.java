/*
 * Mutable slot holding an icon path, a numeric id and a drawable; reset clears all three.
 */
package emoji.model;

import android.graphics.drawable.BitmapDrawable;

public class IconSlot {
    public String iconPath;           //icon file path
    public int tmp_icon_id;
    public BitmapDrawable iconDrawable;

    public void reset(){
        iconPath = null;
        tmp_icon_id = 0;
        iconDrawable = null;
    }
}
