/*
 * Holds one named field's starting offset and length, as read from a structure definition; no
 * method here changes them after construction.
 */
package lib.structured.field.xml;

public class Field {

    private String name = null;
    private int offset = -1;
    private int length = -1;

    public Field(String name, int offset, int length) {
        this.name = name;
        this.offset = offset;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

}
