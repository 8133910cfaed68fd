/*
 * Describes one keyframe of a layer: time, visibility, alpha, position, offset, size, scale,
 * rotation, colour, image, interpolator and named string groups. The constructor fills every
 * expression slot, so load and copyFrom can update them in place. load applies only the keys
 * present in a JSON object, apart from time, which falls back to 100. copyFrom copies another
 * frame's values, but not id, fromTime, interpolator or groups.
 */
package anim.config;

import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.lantavel.anims.CsvUtil;
import com.lantavel.anims.KeyframeAnimations;
import com.lantavel.anims.ValueExpression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimFrame {
    public float time;
    public int id;
    public int alpha = 255;
    public ValueExpression[] pos = new ValueExpression[2];
    public ValueExpression[] size = new ValueExpression[2];
    public float[] scale = new float[2];
    public String img;
    public Interpolator interpolator;
    public boolean visible = true;
    /**
     * -1 marks that no "fromtime" was given.
     */
    public float fromTime = -1;
    public float progress;
    public ValueExpression[] offset = new ValueExpression[2];
    public Map<String, Set<String>> groups = null;
    public float rotate;
    public ValueExpression extraValue;
    public int color = Color.WHITE;
    public boolean hasColor = false;
    public float shadowRadius;

    public AnimFrame() {
        pos[0] = new ValueExpression();
        pos[1] = new ValueExpression();
        offset[0] = new ValueExpression();
        offset[1] = new ValueExpression();
        // Width and height start as the expression "def" until a "size" key replaces them.
        size[0] = new ValueExpression("def");
        size[1] = new ValueExpression("def");
        scale[0] = scale[1] = 1.0f;
    }

    /**
     * The expression slots are updated through copyFrom rather than reassigned, so this frame
     * keeps its own ValueExpression objects; id, fromTime, interpolator and groups keep their
     * current values.
     */
    public void copyFrom(AnimFrame target) {
        time = target.time;

        pos[0].copyFrom(target.pos[0]);
        pos[1].copyFrom(target.pos[1]);

        offset[0].copyFrom(target.offset[0]);
        offset[1].copyFrom(target.offset[1]);

        size[0].copyFrom(target.size[0]);
        size[1].copyFrom(target.size[1]);

        scale[0] = target.scale[0];
        scale[1] = target.scale[1];

        progress = target.progress;

        visible = target.visible;
        alpha = target.alpha;
        rotate = target.rotate;
        img = target.img;
        color = target.color;
        hasColor = target.hasColor;

        // When the source has no extraValue, this frame's existing one stays, so the copy is not
        // exact in that case.
        if (target.extraValue != null)
            extraValue = new ValueExpression(target.extraValue);

        shadowRadius = target.shadowRadius;
    }

    public KeyframeAnimations.KeyframeData createTarget() {
        return new KeyframeAnimations.KeyframeData();
    }

    /**
     * Timing and the shared keys are read first; any key that is absent leaves its field
     * unchanged, except time.
     */
    public void load(JSONObject jsonObj) throws JSONException {
        parseTiming(jsonObj);
        if (jsonObj.has("progress"))
            progress = (float) jsonObj.getDouble("progress");

        if (jsonObj.has("pos")) {
            String posValue = jsonObj.getString("pos");
            // Each pair key holds two comma-separated fields: field 0 is parsed into slot 0 and
            // field 1 into slot 1; size works the same way.
            pos[0].parse(CsvUtil.getCsvField(posValue, 0));
            pos[1].parse(CsvUtil.getCsvField(posValue, 1));
        }
        if (jsonObj.has("offset")) {
            String offsetValue = jsonObj.getString("offset");
            offset[0].parse(CsvUtil.getCsvField(offsetValue, 0));
            offset[1].parse(CsvUtil.getCsvField(offsetValue, 1));
        }
        if (jsonObj.has("size")) {
            String sizeValue = jsonObj.getString("size");
            size[0].parse(CsvUtil.getCsvField(sizeValue, 0));
            size[1].parse(CsvUtil.getCsvField(sizeValue, 1));
        }
        if (jsonObj.has("scale")) {
            String scaleValue = jsonObj.getString("scale");
            // A single number sets both axes: "1.5" gives 1.5 for x and y. Text that is not a
            // number throws NumberFormatException, not JSONException.
            if (!scaleValue.contains(",")) {
                scale[0] = scale[1] = Float.valueOf(scaleValue);
            } else {
                scale[0] = Float.valueOf(CsvUtil.getCsvField(scaleValue, 0));
                scale[1] = Float.valueOf(CsvUtil.getCsvField(scaleValue, 1));
            }
        }
        if (jsonObj.has("interpolator")) {
            String interpolatorValue = jsonObj.getString("interpolator");
            int rate = -1;
            // An optional ":rate" suffix sets the factor, parsed as an integer: "decelerate:2"
            // builds DecelerateInterpolator(2), while plain "decelerate" uses 1.0 and plain
            // "overshoot" uses 2.0.
            if (interpolatorValue.contains(":")) {
                String[] values = interpolatorValue.split(":");
                interpolatorValue = values[0];
                rate = Integer.valueOf(values[1]);
            }
            // "accelerateDecelerate" ignores any rate; an unknown name leaves the current
            // interpolator as it was.
            switch (interpolatorValue) {
                case "decelerate":
                    interpolator = new DecelerateInterpolator(rate < 0 ? 1.0f : rate);
                    break;
                case "accelerate":
                    interpolator = new AccelerateInterpolator(rate < 0 ? 1.0f : rate);
                    break;
                case "accelerateDecelerate":
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                case "overshoot":
                    interpolator = new OvershootInterpolator(rate < 0 ? 2.0f : rate);
                    break;
            }
        }
    }

    private void parseTiming(JSONObject jsonObj) throws JSONException {
        // Unlike every other key, time is reset to 100 when missing, so reloading a frame without
        // "time" overwrites an earlier value.
        if (jsonObj.has("time"))
            time = (float) jsonObj.getDouble("time");
        else
            time = 100;
        if (jsonObj.has("fromtime"))
            fromTime = (float) jsonObj.getDouble("fromtime");
        if (jsonObj.has("visible"))
            visible = jsonObj.getBoolean("visible");
        if (jsonObj.has("alpha")) {
            alpha = jsonObj.getInt("alpha");
        }
        if (jsonObj.has("extraValue1")) {
            extraValue = new ValueExpression(jsonObj.getString("extraValue1"));
        }
        if (jsonObj.has("shadowRadius")) {
            shadowRadius = (float) jsonObj.getDouble("shadowRadius");
        }
        if (jsonObj.has("rotate")) {
            rotate = (float) jsonObj.getDouble("rotate");
        }
        if (jsonObj.has("color")) {
            // Color.parseColor takes forms like "#RRGGBB" and throws IllegalArgumentException on
            // unknown text; hasColor records that a colour was set, since the default white is
            // otherwise indistinguishable.
            color = Color.parseColor(jsonObj.getString("color"));
            hasColor = true;
        }
        if (jsonObj.has("img")) {
            img = jsonObj.getString("img");
        }
        // keys starting with "*" hold string sets, stored under the key without the prefix
        for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.startsWith("*")) {
                // Each such value must be a JSONArray: "*tags": ["a","b"] stores {"a","b"} under
                // "tags". Empty arrays are skipped, and a later load replaces a group with the
                // same name.
                JSONArray jsonArray = (JSONArray) jsonObj.get(key);
                if (jsonArray.length() > 0) {
                    Set<String> values = new HashSet<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        values.add(jsonArray.getString(i));
                    }
                    // Made only when a non-empty group exists, so groups stays null for frames
                    // without any.
                    if (groups == null)
                        groups = new HashMap<>();
                    groups.put(key.substring(1), values);
                }
            }
        }
    }


}
