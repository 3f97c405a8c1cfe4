/*
 * Loads a record layout from an XML document. The root element supplies the layout's name, type,
 * header length and two flags. Every field element below the root becomes a Field keyed by its
 * name. createInstance is the only code that sets this state; the getters and the summed length
 * then read it back.
 */
package lib.structured.field.xml;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Structure {

    private String name = null;
    private String structureType = null;
    private int headerLength = 0;
    private boolean isTrimString = false;
    private boolean handleWildChar = false;
    private Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public static Structure createInstance(URL url) throws IOException, SAXException {
        Element root;
        try {
            // The URL's string form is passed to the parser as a URI. A parser-configuration
            // failure is rethrown unchecked, while I/O and parse errors propagate as declared.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }

        Structure s = new Structure();
        // getAttribute gives an empty string for an absent attribute, so a missing name or type
        // becomes "" and a missing flag parses as false.
        s.name = root.getAttribute("name");
        s.structureType = root.getAttribute("structureType");
        // headerLength stays 0 when the attribute is absent; a present but non-numeric value
        // throws NumberFormatException.
        if (root.hasAttribute("headerLength")) {
            s.headerLength = Integer.parseInt(root.getAttribute("headerLength"));
        }
        s.isTrimString = Boolean.parseBoolean(root.getAttribute("isTrimString"));
        s.handleWildChar = Boolean.parseBoolean(root.getAttribute("handleWildChar"));

        // Matches field elements at any depth below the root, in document order.
        NodeList nodes = root.getElementsByTagName("field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // A missing or non-numeric offset or length throws NumberFormatException.
            Field f = new Field(e.getAttribute("name"), Integer.parseInt(e.getAttribute("offset")),
                    Integer.parseInt(e.getAttribute("length")));
            // A repeated name replaces the earlier Field but keeps the earlier position in
            // iteration order.
            s.fields.put(f.getName(), f);
        }
        return s;
    }

    public String getName() {
        return name;
    }

    public String getStructureType() {
        return structureType;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    /**
     * Sums lengths and ignores offsets: fields of length 4 and 8 give 12, even if they overlap or
     * leave gaps.
     */
    public int getFieldLength() {
        int length = 0;
        for (Field f : fields.values()) {
            length += f.getLength();
        }
        return length;
    }

    /**
     * Returns null for an unknown name.
     */
    public Field getField(String name) {
        return fields.get(name);
    }

    public boolean getIsTrimString() {
        return isTrimString;
    }

    public boolean getHandleWildChar() {
        return handleWildChar;
    }

    /**
     * A view of the map's values in insertion order, not a copy.
     */
    public Collection<Field> getFields() {
        return fields.values();
    }

}
