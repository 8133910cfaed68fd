/* Stand-in for the log-printing library's XML printer (not served): indents XML into logcat. */
package printer;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class XmlPrinter {
    private XmlPrinter() {
    }

    public static void printXml(String tag, String msg, String headString) {
        String text;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(msg)), new StreamResult(out));
            text = out.toString();
        } catch (Exception e) {
            text = msg;
        }
        Log.d(tag, headString + "\n" + text);
    }
}
