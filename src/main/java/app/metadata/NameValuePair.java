/*
 * Holds a name and value and renders them as "name: value", with the optional prefix placed in
 * front.
 */
package app.metadata;

public class NameValuePair implements Describable {
    public final String name;
    public final String value;

    public NameValuePair(String name2, String value2) {
        this.name = name2;
        this.value = value2;
    }

    @Override // app.metadata.Describable
    public final String describe(String prefix) {
        String sb = new StringBuffer().append(this.name).append(": ").append(this.value).toString();
        // A null prefix returns the bare pair, which is the form toString produces.
        if (prefix != null) {
            return new StringBuffer().append(prefix).append(sb).toString();
        }
        return sb;
    }

    @Override
    public final String toString() {
        return describe(null);
    }
}
