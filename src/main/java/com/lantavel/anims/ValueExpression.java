/*
 * Parses size expressions such as "50", "50+10dp", "-20w", "@dimen/name", "rand(a|b)" or
 * "bind(name|x|50)" into a number, read as a percentage of a base width, plus an optional unit
 * term. parse fills percent, unit, kind and negated, and for rand it also fills two recursively
 * parsed bounds. evaluate computes the unit term, negates it if flagged, then adds baseWidth ×
 * percent / 100. The literal "def" makes evaluate return the caller's default value.
 */
package com.lantavel.anims;

import android.content.Context;
import android.text.TextUtils;

import app.resources.PrefUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueExpression {
    public ValueExpression() {
    }

    public ValueExpression(ValueExpression other) {
        copyFrom(other);
    }

    private boolean isDefault;

    private boolean negated;

    /**
     * Copies field by field; the parts array reference is shared rather than duplicated.
     */
    public void copyFrom(ValueExpression other) {
        this.source = other.source;
        this.percent = other.percent;
        this.unit = other.unit;
        this.kind = other.kind;
        this.parts = other.parts;
        this.isDefault = other.isDefault;
        this.negated = other.negated;
    }

    public ValueExpression(String source) {
        this.source = source;
        parse(source);
    }

    private String source;

    public void parse(String v) {
        this.source = v;
        if (v == null) {
            return;
        }
        String numerals = v;
        String postfix = null;
        int n = v.length();
        this.isDefault = TextUtils.equals(source, "def");
        if (isDefault) {
            return;
        }


        int separator = -1;

        // The split point is the first '+' after the first character, or else the first '-' after
        // it, so a leading sign stays with the number; "50+10dp" splits into "50" and "+10dp".
        if (n > 0 && (separator = v.indexOf('+', 1)) > 0) {

        } else {
            if (n > 0 && (separator = v.indexOf('-', 1)) <= 0) separator = -1;
        }
        if (separator > 0) {
            postfix = v.substring(separator);
            numerals = v.substring(0, separator);
            // A sign inside rand or bind arguments would trigger a split, so in that case the
            // whole string becomes the unit and the number is 0.
            if (numerals.contains("rand") || numerals.contains("bind")) {
                postfix = v;
                numerals = "0";
            }
        } else {
            boolean digital = false;
            int i = v.indexOf('+');
            // With no split, digits and dots after an optional sign make a plain number; anything
            // else, such as "-20w", becomes the unit with number 0.
            if (i == 0 || v.indexOf('-') == 0) {
                i = 1;
            } else {
                i = 0;
            }

            digital = true;
            for (; i < v.length(); i++) {
                char c = v.charAt(i);
                if ((c >= '0' && c <= '9') || c == '.') {
                } else {
                    digital = false;
                    break;
                }
            }

            if (digital) {
                postfix = null;
            } else {
                numerals = "0";
                postfix = v;
            }
        }

        // Units ending in h, w, px or dp, and single @dimen references, are kept as the unit with
        // kind -1. Anything else must match bind (kind 0) or rand (kind 1), whose argument text
        // replaces the unit; if neither matches, the unit is dropped.
        if (!TextUtils.isEmpty(postfix) && (!postfix.endsWith("h") && !postfix.endsWith("w") && !postfix.endsWith("px") && !postfix.endsWith("dp") && !(postfix.contains("@dimen/") && !postfix.contains("|")))) {
            for (int i = 0; i < patterns.length; i++) {
                Pattern p = patterns[i];
                Matcher m = p.matcher(postfix);
                if (m.find()) {
                    negated = postfix.charAt(0) == '-';
                    postfix = m.group(1);
                    kind = i;
                    break;
                }
            }
            if (kind != -1) {
                if (kind == 1) {
                    // The rand bounds split at the first '|' and are parsed as full expressions,
                    // so "rand(10|50)" has bounds of 10% and 50% of the base width.
                    int j = postfix.indexOf('|');
                    if (j > 0) {
                        String lhv = postfix.substring(0, j);
                        String rhv = postfix.substring(j + 1);
                        parts = new ValueExpression[2];
                        parts[0] = new ValueExpression(lhv);
                        parts[1] = new ValueExpression(rhv);
                    }
                }
            } else {
                postfix = null;
            }
        }
        this.unit = postfix;
        this.percent = Float.valueOf(numerals);
    }

    public float evaluate(Context c, AnimGroup2 layer, AnimGroup2.AnimGroupListener listener, float baseWidth, float width, float height, float defaultValue) {
        if (isDefault) {
            return defaultValue;
        }
        float value = 0;
        if (unit != null) {
            switch (kind) {
                case 0:
                    // bind reads "name|axis|percent": it finds the named element through the
                    // listener and returns its left or top plus that percentage of its width or
                    // height. A missing listener, element or separator leaves the term at 0.
                    if (listener != null) {
                        int j = unit.indexOf('|');
                        if (j > 0) {
                            String name = unit.substring(0, j);
                            String ratio = unit.substring(j + 1);
                            int i = ratio.indexOf('|');
                            if (i > 0) {
                                String type = ratio.substring(0, i);
                                String sub = ratio.substring(i + 1);
                                float per = Float.valueOf(sub) / 100f;
                                AnimLayer ref = listener.findElement(layer, name);
                                if (ref != null) {
                                    if (type.equals("x")) {
                                        value = ref.getLeft() + ref.width * per;
                                    } else if (type.equals("y")) {
                                        value = ref.getTop() + ref.height * per;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (parts != null && parts.length == 2) {
                        float min = parts[0].evaluate(c, layer, listener, baseWidth, width, height, defaultValue);
                        float max = parts[1].evaluate(c, layer, listener, baseWidth, width, height, defaultValue);
                        // Each call picks a fresh value between the two evaluated bounds, using a
                        // new Random seeded from nanoTime.
                        float expected = new Random(System.nanoTime() % 3L * 1000L + System.nanoTime()).nextFloat();
                        expected = min + expected * (max - min);
                        value = expected;
                    }
                    break;
                default:
                    if (this.unit.contains("@dimen/")) {
                        int i = this.unit.indexOf("@dimen/");
                        // The dimension in pixels is negated when the unit starts with '-'; an
                        // unknown name leaves the term at 0.
                        String name = this.unit.substring(i + 7);
                        int resId = PrefUtils.getIdentifier2(c, name, "dimen");
                        if (resId > 0) {
                            float v = c.getResources().getDimension(resId);
                            if (this.unit.charAt(0) == '-') v *= -1f;
                            value = v;
                        }
                    } else {
                        // 'w' and 'h' give one percent of width or height, dp gives the display
                        // density and px gives 1, and the text before the marker is the
                        // multiplier. With density 2, "+10dp" gives 20; the sign of "-20w" comes
                        // from the number itself.
                        int i = unit.indexOf('w');
                        if (i > 0) {
                            value = width / 100f;
                        } else {
                            i = unit.indexOf('h');
                            if (i > 0) {
                                value = height / 100f;
                            } else {
                                i = unit.indexOf("dp");
                                if (i > 0) {
                                    value = c.getResources().getDisplayMetrics().density;
                                } else {
                                    i = unit.indexOf("px");
                                    if (i > 0) {
                                        value = 1f;
                                    }
                                }
                            }
                        }
                        float num = Float.valueOf(unit.substring(0, i));
                        value *= num;
                    }
                    break;
            }
            if (negated) {
                value = -value;
            }
        }

        // With baseWidth 300 and density 2, "50+10dp" gives 20 + 150 = 170.
        value += baseWidth * this.percent / 100f;

        return value;
    }

    int kind = -1;
    public float percent = 0;
    public String unit = null;
    ValueExpression[] parts;
    static final Pattern bindPattern = Pattern.compile("bind\\((.+?)\\)");
    static final Pattern bindPatternAlt = Pattern.compile("bind\\((.+?)\\)");
    static final Pattern randPattern = Pattern.compile("rand\\((.+?)\\)");
    static final Pattern[] patterns = {
            bindPatternAlt,
            randPattern,
    };

    public int getMode() {
        return kind;
    }
}
