/*
 * Picks a column-count expression for a row and evaluates it with the variable "keyCol" set to a
 * resource id. It can also map one resource id to another through a second expression. The string
 * expressions are parsed on first use and cached. After recycle, getIconId returns -1 until
 * setColCount supplies a new map.
 */
package anim.config;

import android.util.SparseArray;

import com.UnProguard;

import expr.ExprParser;
import expr.Expression;
import expr.ParseException;
import expr.Variable;

import java.util.Map;

public class IconResolver implements UnProguard {
    public static final int ROW_DEFAULT = 0;
    /**
     * Map key whose expression is used only for the last position.
     */
    public static final int ROW_LAST = 100;


    private Variable keyCol;
    private Map<Integer, String> colCount;

    private SparseArray<Expression> colCountExpr;
    private String suggestItemAdapter;
    private Expression mSuggestExpr;

    public String getSuggestItemAdapter() {
        return suggestItemAdapter;
    }

    public void setSuggestItemAdapter(String suggestItemAdapter) {
        this.suggestItemAdapter = suggestItemAdapter;
    }

    public Map<Integer, String> getColCount() {
        return colCount;
    }

    public void setColCount(Map<Integer, String> colCount) {

        this.colCount = colCount;
    }

    public void init() {
        // A non-null cache means parsing already ran, so a map set later is not parsed until
        // recycle clears the cache.
        if (colCountExpr != null)
            return;
        if (colCount == null)
            return;
        colCountExpr = new SparseArray<>();
        // The try wraps the whole loop: a ParseException stops it, keeping only the entries parsed
        // before it, and the cache stays non-null, so parsing is not retried.
        try {
            for (Map.Entry<Integer, String> entry : colCount.entrySet()) {
                colCountExpr.put(entry.getKey(), ExprParser.parse(entry.getValue()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getIconId(int position, int rowCount, int row, int resId) {
        init();
        int colIndex = -1;
        if (colCountExpr == null)
            return -1;
        Expression colCountNum = null;
        // Lookup order: the key ROW_LAST when position is the last one, then the key row, then
        // ROW_DEFAULT, else -1. With rowCount 5 and keys {0, 3}, position 2 and row 3 use key 3,
        // and row 7 uses key 0.
        if (position == rowCount - 1) {  //last row
            colIndex = colCountExpr.indexOfKey(ROW_LAST);
            if (colIndex >= 0)
                colCountNum = colCountExpr.valueAt(colIndex);
        }

        if (colCountNum == null) {
            colIndex = colCountExpr.indexOfKey(row);
            if (colIndex < 0) {
                colIndex = colCountExpr.indexOfKey(ROW_DEFAULT);
                if (colIndex < 0)
                    return -1;
                colCountNum = colCountExpr.valueAt(colIndex);
            } else {
                colCountNum = colCountExpr.valueAt(colIndex);
            }
        }
        if (colCountNum == null)
            return -1;

        // keyCol must be set before evaluate; the cast truncates toward zero, so 3.7 becomes 3.
        setVariable(resId);
        float x = colCountNum.evaluate();
        return (int) x;
    }

    private void setVariable(int resId) {
        if (keyCol == null)
            keyCol = Variable.of("keyCol");
        keyCol.set(resId);
    }

    public int getSuggestResId(int resId) {
        if (suggestItemAdapter != null) {
            // Parsed once and cached; after a ParseException it stays null, parsing is tried again
            // on the next call, and resId is returned unchanged.
            if (mSuggestExpr == null) {
                try {
                    mSuggestExpr = ExprParser.parse(suggestItemAdapter);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (mSuggestExpr != null) {
                setVariable(resId);
                float x = mSuggestExpr.evaluate();
                return (int) x;
            }
        }
        return resId;
    }

    /**
     * This also clears the map passed to setColCount, since the setter kept that map itself; the
     * suggest expression stays cached.
     */
    public void recycle() {
        if (colCountExpr != null) {
            colCountExpr.clear();
            colCountExpr = null;
        }
        if (colCount != null) {
            colCount.clear();
            colCount = null;
        }
    }
}
