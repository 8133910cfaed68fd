/*
 * Loads an animation description from a raw resource, reading the whole stream as text and parsing
 * it as JSON into timing, repeat and interruption settings plus a list of layer specs built from
 * the "set" array. The name-only constructor gets an id from PrefUtils.getIdentifier2 for that
 * name and "raw", then hands both to the id constructor. Read and parse failures are printed, not
 * thrown, so a caller may get a partly filled object.
 */
package anim.config;

import android.content.Context;

import app.resources.PrefUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimConfig {
    public String name;
    public float startDelay = 0;
    public float duration = 0;
    /**
     * Kept at 1 unless the JSON has a "rep" key.
     */
    public int repeatCount = 1;
    public float repeatDelay = 0;
    public String extra;
    public List<LayerSpec> elements = null;
    public boolean resetAnim = true;
    public boolean interrupt = true;  //是否可以被打断
    public String onEvent;

    public AnimConfig(Context context,String name) {
        this(context, PrefUtils.getIdentifier2(context, name, "raw"),name);
    }

    public AnimConfig(Context context, int id,String name) {
        this.name=name;
        InputStream is = context.getResources().openRawResource(id);
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String json;
        StringBuffer sb = new StringBuffer("");
        try {
            // readLine drops line terminators, so a newline is appended after each line; if
            // reading fails, parsing still runs on whatever text was read.
            while ((json = reader.readLine()) != null) {
                sb.append(json);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject obj = new JSONObject(sb.toString());
            // "dur" is the only required key: if it is missing, the JSONException skips everything
            // below, so defaults stay and elements stays null.
            duration = (float) obj.getDouble("dur");
            if (obj.has("extra")) {
                extra = obj.getString("extra");
            }
            if (obj.has("reset_anim")) {
                resetAnim = obj.getBoolean("reset_anim");
            }
            if (obj.has("interrupt")) {
                interrupt = obj.getBoolean("interrupt");
            }
            if (obj.has("startdelay")) {
                startDelay = (float) obj.getDouble("startdelay");
            }
            if (obj.has("on")) {
                onEvent = obj.getString("on");
            }
            if (obj.has("rep")) {
                repeatCount = obj.getInt("rep");
            }
            if (obj.has("repdelay")) {
                repeatDelay = (float) obj.getDouble("repdelay");
            }
            // Created before "set" is read, so if "set" is missing or invalid, elements is an
            // empty list rather than null.
            elements = new LinkedList<>();
            JSONArray jsonElementArray = obj.getJSONArray("set");
            for (int i = 0; i < jsonElementArray.length(); i++) {
                JSONObject jsonEleOjb = (JSONObject) jsonElementArray.get(i);
                LayerSpec element = null;
                // An entry with both "path" and "text" becomes a path layer; entries with neither
                // become a plain LayerSpec.
                if (jsonEleOjb.has("path")) {
                    element = new LayerSpec.PathLayerSpec();
                } else if (jsonEleOjb.has("text")) {
                    element = new LayerSpec.TextLayerSpec();
                } else {
                    element = new LayerSpec();
                }
                // The element is added before fromJson runs, so a JSONException there leaves this
                // partly filled element in the list and ends the loop.
                elements.add(element);
                element.fromJson(jsonEleOjb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
