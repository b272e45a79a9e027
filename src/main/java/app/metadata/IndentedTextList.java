/*
 * Renders a list of Describable entries as text, one entry per line, with each entry given the
 * caller's prefix plus one tab.
 */
package app.metadata;

import java.util.ArrayList;

public class IndentedTextList implements DescribableContainer {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public final ArrayList entries = new ArrayList();

    public String describe(String prefix) {
        // A null prefix is treated as empty, so top-level entries are indented by a single tab. An
        // empty list gives an empty string, and a non-Describable entry throws ClassCastException.
        if (prefix == null) {
            prefix = "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.entries.size(); i++) {
            if (i > 0) {
                sb.append(LINE_SEPARATOR);
            }
            sb.append(((Describable) this.entries.get(i)).describe(new StringBuffer().append(prefix).append("\t").toString()));
        }
        return sb.toString();
    }

    @Override
    public final String toString() {
        return describe(null);
    }
}
