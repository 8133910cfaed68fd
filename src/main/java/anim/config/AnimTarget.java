package anim.config;

import com.kb.anims.AnimValue;

/**
 * Named target with two value slots.
 */
public class AnimTarget {
    public String name;
    public int type;
    public AnimValue[] slots = new AnimValue[2];
}
