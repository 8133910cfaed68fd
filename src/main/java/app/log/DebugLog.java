/*
 * Logs messages tagged with the calling class and prefixed by a head naming the caller's file,
 * line and method. Each public method passes a level and an optional tag to printLog. printLog
 * returns at once when logging is off. Otherwise buildLogParts and formatParams build the tag,
 * message and head from the current stack and the arguments. printLog then routes levels 1 to 6 to
 * TextPrinter, 7 to JsonPrinter and 8 to XmlPrinter. The enabled switch and tag settings are
 * static and shared by every caller.
 */
package app.log;

import android.text.TextUtils;

import printer.JsonPrinter;
import printer.TextPrinter;
import printer.XmlPrinter;

public final class DebugLog {

    private static String fixedTag;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static boolean useDefaultTag = true;
    private static boolean logEnabled = true;

    /** Follows the debug screen's "pref_debug_mode" switch (MainApp, DebugSettings). */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * A single content argument is wrapped as one varargs element, so passing null here prints
     * "null" rather than the null-object message.
     */
    public static void verbose(Object content) {
        printLog(2, null, content);
    }

    public static void verboseWithTag(String tag, Object... content) {
        printLog(2, tag, content);
    }

    public static void debugWithTag(String tag, Object... content) {
        printLog(3, tag, content);
    }

    public static void log(Object content) {
        printLog(3, null, content);
    }

    public static void warnExecute() {
        printLog(5, null, "execute");
    }

    public static void warn(Object content) {
        printLog(5, null, content);
    }

    public static void warnWithTag(String tag, Object... content) {
        printLog(5, tag, content);
    }

    /**
     * 打印对用方法栈的信息
     */
    private static void printLog(int type, String tagStr, Object... objects) {

        // Returns before the stack is captured, so disabled logging costs only this check.
        if (!logEnabled) return;

        // The offset is 5 for every level: on Android it skips the two stack-capture frames,
        // buildLogParts, printLog and the public method. Each public method must therefore call
        // printLog directly, or the head names the wrong frame.
        String[] contents = buildLogParts(5, tagStr, objects);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];

        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                TextPrinter.printText(type, tag, headString + msg);
                break;
            case 7:
                JsonPrinter.printJson(tag, msg, headString);
                break;
            case 8:
                XmlPrinter.printXml(tag, msg, headString);
                break;
            default:
                break;
        }
    }


    private static String[] buildLogParts(int stackOffset, String tagStr, Object... objects) {

        final StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        StackTraceElement targetElement = stackTraceElement[stackOffset];
        String className = targetElement.getClassName();
        // For example, com.example.Foo$1 becomes Foo$1.java after the dot split, then Foo.java
        // after the $ split below, so inner and anonymous classes report their outer file.
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            className = classNameInfo[classNameInfo.length - 1] + ".java";
        }

        if (className.contains("$")) {
            className = className.split("\\$")[0] + ".java";
        }

        String methodName = targetElement.getMethodName();
        int lineNumber = targetElement.getLineNumber();
        // The runtime gives negative values when the line is unknown; they are shown as 0.
        if (lineNumber < 0) {
            lineNumber = 0;
        }
        // A null tag falls back to the class file name, and an empty tag becomes KLog while
        // useDefaultTag is true. When useDefaultTag is false, every tag is replaced by fixedTag.
        String tag = (tagStr == null ? className : tagStr);
        if (useDefaultTag && TextUtils.isEmpty(tag)) {
            tag = "KLog";
        } else if (!useDefaultTag) {
            tag = fixedTag;
        }

        // A null array only arises when a caller passes (Object[]) null to a varargs method.
        String msg = (objects == null) ? "Log with null object" : formatParams(objects);
        String headString = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";

        return new String[]{tag, msg, headString};
    }

    /**
     * format the parameters to a string.
     */
    private static String formatParams(Object... objects) {
        // Several params print one per line as Param[i]; a single one prints bare. An empty array,
        // as from debugWithTag(tag), prints an empty message.
        if (objects.length > 1) {
            // For example, ("a", null) gives a leading newline, then "Param[0] = a" and "Param[1]
            // = null", each ending in a newline.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    stringBuilder.append("Param").append("[").append(i).append("]").append(" = ").append("null").append("\n");
                } else {
                    stringBuilder.append("Param").append("[").append(i).append("]").append(" = ").append(object.toString()).append("\n");
                }
            }
            return stringBuilder.toString();
        } else {
            if (objects.length == 0) {
                return "";
            }
            Object object = objects[0];
            return object == null ? "null" : object.toString();
        }
    }
}
