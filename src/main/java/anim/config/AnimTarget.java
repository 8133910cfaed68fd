/*
 * Plain holder of a name, an integer type and a two-slot expression array whose slots start null.
 */
package anim.config;

import com.lantavel.anims.ValueExpression;

public class AnimTarget {
    public String name;
    public int type;
    public ValueExpression[] slots = new ValueExpression[2];
}
