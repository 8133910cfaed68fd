/*
 * Turns a JSON layer description into a configured LayerSpec and builds its drawable node.
 * fromJson reads the scalar settings first, then the events, the optional start frame, the
 * keyframes and the end frame, in that order. Each keyframe is seeded from a referenced, previous
 * or default frame before its own JSON is loaded. Subclasses add text and polyline layers by
 * overriding fromJson, the frame factory newFrame and createNode. The AnimFrame objects all come
 * from newFrame, so a subclass's frame type applies to every frame parsed.
 */
package anim.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lantavel.anims.AnimGroup2;
import com.lantavel.anims.AnimLayer;
import com.lantavel.anims.CsvUtil;
import com.lantavel.anims.DrawableAnimNode;
import com.lantavel.anims.ImageElement;
import com.lantavel.anims.KeyframeAnimations;
import com.lantavel.anims.PathRepeatElement;
import com.lantavel.anims.TextSprite;
import com.lantavel.anims.ValueExpression;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerSpec {
    public String name = null;
    public int zorder = 0;
    public String parent;
    public String img;
    public String follow = null;
    public String followValues;
    public float[] followOffset = new float[2];
    /**
     * Normalized anchor point; the constructor sets it to 0.5,0.5 and "anc" overrides it with two
     * CSV floats.
     */
    public float[] anchor = new float[2];
    /**
     * Width and height expressions, created as "def" in the constructor; fromJson re-parses these
     * same objects, and frames without their own source receive these same references.
     */
    public ValueExpression size[] = new ValueExpression[2];
    public AnimFrame startFrame = null, endFrame = null;
    public List<AnimFrame> keyframes = null;
    /**
     * -1 when unset or unrecognized; "x" gives 0, "y" gives 1 and "xy" gives 3.
     */
    public int flip = -1;
    public String scaleType;
    /**
     * Event triggers from "events": each entry has a name and an "on" value
     * of the form type:x,y, where type "enter" maps to 0 and anything else to 1.
     */
    public LinkedList<AnimTarget> events;

    public ValueExpression marginLeft,marginRight,marginTop,marginBottom;

    public boolean clipParent = false;
    public boolean clipSelf;
    public String clipOrientation;
    public String clipGravity;
    public boolean inParentBounds;
    public boolean restoreToStartFrame = false;

    public boolean isDrawable = false;

    /**
     * position expression.
     */
    public String posExprX = null;
    public String posExprY = null;

    public String scaleExprX = null;
    public String scaleExprY = null;

    public int allowRepCount = -1;

    public LayerSpec() {
        anchor[0]=anchor[1]=0.5f;
        size[0] = new ValueExpression("def");
        size[1] = new ValueExpression("def");
    }


    /**
     * Keys that are absent leave the current field values unchanged, but keyframes is replaced
     * with a new list on each call. A missing required key, such as "name" or "on" inside an
     * event, makes the JSONException propagate.
     */
    public void fromJson(JSONObject jobj) throws JSONException {
        if(jobj.has("clipGravity")) {
            clipGravity = jobj.getString("clipGravity");
        }
        if(jobj.has("clipOrientation")) {
            clipOrientation = jobj.getString("clipOrientation");
        }
        // "margin" is a shared default: each side uses its own key when present, otherwise this
        // value, and stays null when neither is given.
        String margins = null;
        if(jobj.has("margin")){
            margins = jobj.getString("margin");
        }

        if(jobj.has("marginLeft")){
            String margin = jobj.getString("marginLeft");
            marginLeft = new ValueExpression(margin);
        }else if(margins != null) {
            marginLeft = new ValueExpression(margins);
        }

        if(jobj.has("marginRight")){
            String margin = jobj.getString("marginRight");
            marginRight = new ValueExpression(margin);
        }else if(margins != null) {
            marginRight = new ValueExpression(margins);
        }

        if(jobj.has("marginTop")){
            String margin = jobj.getString("marginTop");
            marginTop = new ValueExpression(margin);
        }else if(margins != null) {
            marginTop = new ValueExpression(margins);
        }

        if(jobj.has("marginBottom")){
            String margin = jobj.getString("marginBottom");
            marginBottom = new ValueExpression(margin);
        }else if(margins != null) {
            marginBottom = new ValueExpression(margins);
        }

        if(jobj.has("clipparent")) {
            clipParent = jobj.getBoolean("clipparent");
        }
        if(jobj.has("clipself")) {
            clipSelf = jobj.getBoolean("clipself");
        }
        if(jobj.has("name")) {
            name = jobj.getString("name");
        }
        if(jobj.has("parent")) {
            parent = jobj.getString("parent");
        }
        if(jobj.has("isDrawable")) {
            isDrawable = jobj.getBoolean("isDrawable");
        }
        if(jobj.has("follow")) {
            follow = jobj.getString("follow");
        }
        if(jobj.has("followValues")) {
            followValues = jobj.getString("followValues");
        }
        // "anc" is "x,y"; a non-numeric field makes Float.valueOf throw NumberFormatException.
        if(jobj.has("anc")) {
            final String jo = jobj.getString("anc");
            anchor[0] = Float.valueOf(CsvUtil.getCsvField(jo, 0));
            anchor[1] = Float.valueOf(CsvUtil.getCsvField(jo, 1));
        }
        if(jobj.has("size")) {
            final String jo = jobj.getString("size");
            size[0].parse(CsvUtil.getCsvField(jo, 0));
            size[1].parse(CsvUtil.getCsvField(jo, 1));
        }

        if(jobj.has("scaleType")) {
            scaleType = jobj.getString("scaleType");
        }
        if(jobj.has("inParentBounds")) {
            inParentBounds = jobj.getBoolean("inParentBounds");
        }
        if(jobj.has("followoffset")) {
            final String jo = jobj.getString("followoffset");
            followOffset[0] = Float.valueOf(CsvUtil.getCsvField(jo, 0));
            followOffset[1] = Float.valueOf(CsvUtil.getCsvField(jo, 1));
        }
        if(jobj.has("img")) {
            img = jobj.getString("img");
        }
        if(jobj.has("flip")) {
            String s = jobj.getString("flip");
            if(TextUtils.equals(s,"x")){
                flip = 0;
            }else if(TextUtils.equals(s,"y")){
                flip = 1;
            }else if(TextUtils.equals(s,"xy")){
                flip = 3;
            }
        }
        // Tracks the frame that the next keyframe or the end frame is copied from; the start
        // frame, when present, seeds the first keyframe.
        AnimFrame last = null;
        keyframes = new LinkedList<>();
        if(jobj.has("events")){
            events = new LinkedList<>();
            JSONArray arr = jobj.getJSONArray("events");
            for(int i=0;i<arr.length();i++){
                JSONObject jitem = (JSONObject)arr.get(i);
                AnimTarget animTarget = new AnimTarget();
                animTarget.name = jitem.getString("name");
                // "on" is "type:x,y", e.g. "enter:10,20" gives type 0 with slots 10 and 20; any
                // type other than "enter" gives 1.
                String on = jitem.getString("on");
                String f1 = CsvUtil.getDelimitedField(on, 0, ':');
                if(f1.equals("enter")){
                    animTarget.type = 0;
                }else{
                    animTarget.type = 1;
                }
                String f2 = CsvUtil.getDelimitedField(on, 1, ':');
                animTarget.slots[0] = new ValueExpression(CsvUtil.getCsvField(f2,0));
                animTarget.slots[1] = new ValueExpression(CsvUtil.getCsvField(f2,1));

                events.add(animTarget);
            }
        }
        if(jobj.has("startframe")) {
            AnimFrame startframe = newFrame();
            startFrame = startframe;
            last = startframe;
            // The layer-level size objects are shared, not copied, before load so that the frame
            // JSON can override them.
            startframe.size[0] = size[0];
            startframe.size[1] = size[1];
            startframe.load(jobj.getJSONObject("startframe"));
            // img was already read above, so a start frame without its own image falls back to the
            // layer image.
            if(startFrame.img == null){
                startFrame.img = img;
            }
        }
        if(jobj.has("zorder")) {
            zorder = jobj.getInt("zorder");
        }
        if(jobj.has("restore_to_startframe")) {
            restoreToStartFrame = jobj.getBoolean("restore_to_startframe");
        }
        if(jobj.has("allowRepCount")) {
            allowRepCount = jobj.getInt("allowRepCount");
        }
        if(jobj.has("posExpr")) {
            String posExpr = jobj.getString("posExpr");
            posExprX = CsvUtil.getDelimitedField(posExpr, 0, '|');
            posExprY = CsvUtil.getDelimitedField(posExpr, 1, '|');
        }

        if(jobj.has("scaleExpr")) {
            String scaleExpr = jobj.getString("scaleExpr");
            scaleExprX = CsvUtil.getDelimitedField(scaleExpr, 0, '|');
            scaleExprY = CsvUtil.getDelimitedField(scaleExpr, 1, '|');
        }
        if(jobj.has("keyframes")) {
            JSONArray keyframes = jobj.getJSONArray("keyframes");
            for(int i=0;i<keyframes.length();i++) {
                JSONObject frameData = (JSONObject) keyframes.get(i);
                AnimFrame frame = newFrame();
                // ref_id indexes this.keyframes as it stands so far, and that list includes frames
                // added by sequence expansion, so an id can differ from the JSON array position
                // once a sequence has been expanded; a forward or out-of-range id throws
                // IndexOutOfBoundsException.
                if(frameData.has("ref_id")){
                    int refid = frameData.getInt("ref_id");
                    frame.copyFrom(this.keyframes.get(refid));
                }else if(last != null) {
                    frame.copyFrom(last);
                }else{
                    frame.size[0] = size[0];
                    frame.size[1] = size[1];
                }
                // id is the JSON array index, assigned after copying so it is not inherited from
                // the seed frame.
                frame.id = i;
                frame.load(frameData);
                this.keyframes.add(frame);
                last = frame;
                // expand for sequence expression (format:start:end:interval)
                if(frame.img != null){
                    // An image of the form format:start:end:interval becomes one frame per index.
                    // For example, "f%02d:1:3:0.5" sets this frame to "f01", then adds "f02" at
                    // time+0.5 and "f03" at time+1.0. The format part cannot itself contain ':',
                    // and a value with fewer than three colons makes substring or valueOf throw.
                    int index = frame.img.indexOf(':');
                    if(index != -1) {
                        String format = frame.img.substring(0, index);
                        int next_index = frame.img.indexOf(':', index + 1);
                        int startIndex = Integer.valueOf(frame.img.substring(index + 1, next_index));
                        index = next_index + 1;
                        next_index = frame.img.indexOf(':', index);
                        int endIndex = Integer.valueOf(frame.img.substring(index, next_index));
                        float interval = Float.valueOf(frame.img.substring(next_index + 1));
                        frame.img = String.format(format, startIndex);
                        // An end lower than or equal to the start adds no extra frames; the
                        // expanded frames are not used as last, so the next keyframe copies the
                        // unexpanded frame.
                        for (int j = startIndex + 1; j <= endIndex; j++) {
                            AnimFrame animFrame = newFrame();
                            animFrame.copyFrom(frame);
                            animFrame.img = String.format(format, j);
                            animFrame.time += (j - startIndex) * interval;
                            this.keyframes.add(animFrame);
                        }
                    }
                }
            }
        }
        if(jobj.has("endframe")) {
            AnimFrame endframe = newFrame();
            endFrame = endframe;
            // The end frame inherits from the last parsed keyframe, or from the start frame when
            // there are none, and then applies its own JSON.
            if(last != null){
                endFrame.copyFrom(last);
            }
            endframe.load(jobj.getJSONObject("endframe"));
        }


    }

    /**
     * Factory hook called for every frame that fromJson creates; subclasses override it to supply
     * their own frame type.
     */
    protected AnimFrame newFrame() {
        return new AnimFrame();
    }

    /**
     * Bitmap layers become an ImageElement; width and height are ignored here but are used by
     * subclasses.
     */
    public AnimLayer createNode(Context context, AnimGroup2 animGroup, AnimGroup2.AnimGroupListener listener, Bitmap bm, float width, float height) {
        return new ImageElement(context, bm);
    }

    public AnimLayer createNode(Context context, AnimGroup2 animGroup, AnimGroup2.AnimGroupListener listener, Drawable dr, float width, float height) {
        return new DrawableAnimNode(context, dr);
    }

    public static class TextLayerSpec extends LayerSpec{
        String text;
        float textSize = -1;

        @Override
        public void fromJson(JSONObject jobj) throws JSONException {
            super.fromJson(jobj);
            // "text" is required and throws if absent, while "textSize" is optional.
            this.text = jobj.getString("text");
            if(jobj.has("textSize")){
                textSize = (float) jobj.getDouble("textSize");
            }
        }

        public AnimLayer createTextNode(Context context, AnimGroup2 animGroup, AnimGroup2.AnimGroupListener listener, Paint paint) {
            TextSprite textSprite = new TextSprite();
            // textSize is in density-independent units, e.g. 14 at density 2.0 gives 28 px. It is
            // written into both the sprite and the caller's paint before updateText measures with
            // it. When it is unset, the paint keeps its current size.
            if(textSize>0){
                float size = context.getResources().getDisplayMetrics().density * textSize;
                textSprite.setTextSize(size);
                paint.setTextSize(size);
            }
            textSprite.updateText(text,paint);
            return textSprite;
        }
    }

    public static class PathLayerSpec extends LayerSpec {
        /**
         * One two-element x,y expression pair per point, parsed from "path" as "x1,y1|x2,y2|...".
         */
        ValueExpression pathPoints[][];
        boolean pathClose;

        @Override
        protected AnimFrame newFrame() {
            return new PathFrameSpec();
        }

        @Override
        public void fromJson(JSONObject jobj) throws JSONException {
            super.fromJson(jobj);
            if(jobj.has("pathclose")) {
                pathClose = jobj.getBoolean("pathclose");
            }
            String path = jobj.getString("path");
            String[] pointsStr = path.split("\\|");
            pathPoints = new ValueExpression[pointsStr.length][];
            for(int i=0;i<pointsStr.length;i++){
                String pstr = pointsStr[i];
                pathPoints[i] = new ValueExpression[2];
                pathPoints[i][0] = new ValueExpression(CsvUtil.getCsvField(pstr,0));
                pathPoints[i][1] = new ValueExpression(CsvUtil.getCsvField(pstr,1));
            }
        }

        @Override
        public AnimLayer createNode(Context context, AnimGroup2 animGroup, AnimGroup2.AnimGroupListener listener, Bitmap bm, float width, float height) {
            // The bitmap's width and height are passed to every point expression, along with the
            // layer width for x and the layer height for y.
            float w = bm.getWidth();
            float h = bm.getHeight();
            Path path = new Path();
            PathMeasure pathMeasure = new PathMeasure();
            // positions receives the cumulative path length after each line segment. For example,
            // points (0,0),(3,4),(3,10) give [5, 11]. The path is measured as open and before
            // close(), so a closing segment never adds a position.
            List<Float> positions = new ArrayList<>(pathPoints.length - 1);
            for(int i=0;i<pathPoints.length;i++){
                float x = pathPoints[i][0].evaluate(context,animGroup,listener,width,w,h,0.0f);
                float y = pathPoints[i][1].evaluate(context,animGroup,listener,height,w,h,0.0f);
                if(i==0){
                    path.moveTo(x,y);
                }else{
                    path.lineTo(x,y);
                    pathMeasure.setPath(path,false);
                    positions.add(pathMeasure.getLength());
                }
            }
            if(pathClose){
                path.close();
            }
            PathRepeatElement repeatElement = new PathRepeatElement(bm,path,10,null,false);
            repeatElement.setPositions(positions);
            return repeatElement;
        }
    }

    /**
     * Non-static inner class, so each instance is bound to the enclosing LayerSpec that created it
     * through newFrame. load only delegates, while createTarget supplies the extended keyframe
     * data type for path frames.
     */
    public class PathFrameSpec extends AnimFrame {
        @Override
        public void load(JSONObject jobj) throws JSONException {
            super.load(jobj);
        }


        @Override
        public KeyframeAnimations.KeyframeData createTarget() {
            return new KeyframeAnimations.ExtendedKeyframeData();
        }
    }
}
