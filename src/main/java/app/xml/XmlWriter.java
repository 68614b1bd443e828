/*
 * Builds XML text by appending to one buffer in call order, with no check that start and end tags
 * balance, so the caller must pair them itself. Element text and attribute values are escaped;
 * element and attribute names are written as given. toXmlString returns the text built so far and
 * leaves the buffer as it is.
 */
package app.xml;

public class XmlWriter {

    StringBuilder buffer = new StringBuilder();

    public void writeElement(String name, Object value) {
        // Escapes by default, so writeElement("a", "x<y") writes <a>x&lt;y</a>.
        writeElement(name, value, true);
    }

    public void writeElement(String name, Object value, boolean escape) {

        buffer.append("<");
        buffer.append(name);
        buffer.append(">");

        if (escape) {
            // A null value still writes a start and an end tag with nothing between them.
            buffer.append(value != null ? escape(value.toString()) : "");
        } else {
            buffer.append(value != null ? value.toString() : "");
        }

        buffer.append("</");
        buffer.append(name);
        buffer.append(">");
    }

    public String escape(String xml) {
        // & must be replaced first. Otherwise the & in the entities added later would be escaped
        // again, so "<" would become "&amp;lt;".
        return xml.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    public void writeEndTag(String name) {
        buffer.append("</");
        buffer.append(name);
        buffer.append(">");
    }

    public String toXmlString() {
        return buffer.toString();
    }

    public void writeStartTag(String name) {
        buffer.append("<");
        buffer.append(name);
        buffer.append(">");
    }

    /**
     * The array holds the element name and then name and value pairs, so its length must be odd;
     * for example {"item", "id", "a&b"} writes <item id="a&amp;b">.
     */
    public void writeStartTagWithAttributes(Object[] nameAndAttributes) {
        buffer.append("<");
        String name = nameAndAttributes[0].toString();
        buffer.append(name);
        for (int i = 1; i < nameAndAttributes.length; i+=2) {
            buffer.append(" ");
            buffer.append(nameAndAttributes[i].toString());
            buffer.append("=\"");
            // With an even-length array, the last name has no value and i + 1 is out of bounds,
            // which throws ArrayIndexOutOfBoundsException.
            buffer.append(escape(nameAndAttributes[i+1].toString()));
            buffer.append("\"");
        }
        buffer.append(">");
    }

}
