/*
 * Char-based form of the structured message: a char buffer sized to the structure's header plus
 * field length, read and written by field name, with body chars appended through concat. When the
 * structure enables wild-char handling, getField treats definition offsets and lengths as byte
 * counts in which each char at or above 0x0100 takes two bytes, and converts them to char
 * positions before copying. When the structure enables trimming, string reads drop full-width
 * spaces and surrounding whitespace.
 */
package lib.structured.field;

import java.nio.charset.Charset;
import java.util.Arrays;

import lib.structured.field.xml.Field;
import lib.structured.field.xml.Structure;
import lib.utils.Utils;

import org.apache.commons.lang.StringUtils;

public class StructuredCharField {

    private Structure fieldStructure = null;
    private char[] charsMessage = null;
    /**
     * Header plus field length. getHeaderLength reports only the structure's header, and
     * concatBody and copyBodyBlock split at that header.
     */
    private int definedLength = -1;

    public StructuredCharField(Structure s) {
        this(s, null);
    }

    /**
     * Keeps the given array itself when it is at least definedLength long. A null value yields
     * definedLength spaces.
     */
    public StructuredCharField(Structure s, char[] value) {
        this.fieldStructure = s;
        this.definedLength = s.getHeaderLength() + s.getFieldLength();
        if (value != null) {
            this.charsMessage = value;
            if (value.length < definedLength) {
                // 長度不足時以零補足
                concat(new char[definedLength - value.length]);
            }
        } else {
            this.charsMessage = new char[definedLength];
            Arrays.fill(this.charsMessage, ' ');
        }
    }

    public int length() {
        return this.charsMessage.length;
    }

    public int getHeaderLength() {
        return fieldStructure.getHeaderLength();
    }

    public int getDefinedLength() {
        return definedLength;
    }

    private int getFieldOffset(String name) {
        Field f = fieldStructure.getField(name);
        if (f == null) {
            throw new IllegalStateException(Utils.concat("Field[", name, "] not found. Please check XML definition again."));
        }
        return f.getOffset();
    }

    private int getFieldLength(String name) {
        Field f = fieldStructure.getField(name);
        if (f == null) {
            throw new IllegalStateException(Utils.concat("Field[", name, "] not found. Please check XML definition again."));
        }
        return f.getLength();
    }

    public Structure getFieldStructure() {
        return fieldStructure;
    }

    public char[] getCharsMessage() {
        return charsMessage;
    }

    /**
     * Trims again with StringUtils and then parses; a blank field throws NumberFormatException.
     */
    public int getFieldAsAsciiInt(String name) {
        return Integer.parseInt(StringUtils.trim(getFieldAsString(name)));
    }

    /**
     * The full-width space is removed everywhere in the value, not only at the ends, before
     * ordinary trimming.
     */
    public String getFieldAsString(String name) {
        String value = new String(getField(name));
        if (fieldStructure.getIsTrimString()) {
            value = StringUtils.replace(value, "　", "");
            value = StringUtils.trim(value);
        }
        return value;
    }

    public char[] getField(String name) {
        int offset = getFieldOffset(name);
        int length = getFieldLength(name);

        // Worked example: the message is W, A, B, where W is a wide char, and the field offset is
        // 3 in bytes. One wide char lies before index 3, so beforeOccured becomes 1 and the offset
        // becomes 2, where B sits. The length pass does the same from the adjusted offset,
        // dropping one char of length per wide char inside the field.
        if (fieldStructure.getHandleWildChar()) {
            int beforeOccured = 0;
            // Stops once the wide chars before the shrinking offset no longer outnumber the shift.
            while (detectDoubleByteChars(0, offset - beforeOccured) > beforeOccured) {
                beforeOccured++;
            }
            int afterOccured = 0;
            while (detectDoubleByteChars(offset - beforeOccured, length - afterOccured) > afterOccured) {
                afterOccured++;
            }

            offset = offset - beforeOccured;
            length = length - afterOccured;
        }

        char[] dest = new char[length];
        System.arraycopy(this.charsMessage, offset, dest, 0, length);
        return dest;
    }

    /**
     * Counts the wide chars in the range from offset up to offset+length of the current buffer.
     */
    private int detectDoubleByteChars(int offset, int length) {
        int occurs = 0;
        for (int i = offset; i < offset + length; i++) {
            if (isDoubleByteChar(this.charsMessage[i])) {
                occurs++;
            }
        }
        return occurs;
    }

    /**
     * Any char code from 0x0100 upward counts as two bytes wide.
     */
    private static final boolean isDoubleByteChar(int unicode) {
        return unicode >= 0x0100 && unicode <= 0xFFFF;
    }

    public void setField(String name, String value) {
        setField(name, value.toCharArray(), 0, value.length());
    }
    
    /**
     * Writes the value from offset to its end.
     */
    public void setField(String name, String value, int offset) {
        setField(name, value.toCharArray(), offset, value.length() - offset);
    }
    
    public void setField(String name, String value, int offset, int length) {
        setField(name, value.toCharArray(), offset, length);
    }

    public void setField(String name, char[] msg, int offset, int length) {
        char[] buf = new char[length];
        System.arraycopy(msg, offset, buf, 0, length);
        setField(name, buf);
    }

    /**
     * A shorter value overwrites only the field's leading chars. The rest keeps its old content,
     * for example spaces in a fresh instance.
     */
    public void setField(String name, char[] value) {
        int offset = getFieldOffset(name);
        int length = getFieldLength(name);

        if (value.length > length) {
            throw new IllegalStateException(Utils.concat("Field[", name, "], Value specified beyond the length defined: ",
                    value.length, ", expect(<=): ", length));
        }

        length = Math.min(value.length, length);
        System.arraycopy(value, 0, this.charsMessage, offset, length);
    }

    public void concatBody(StructuredCharField message) {
        concat(message.getCharsMessage(), message.getHeaderLength());
    }

    public void concat(StructuredCharField message, int offset) {
        concat(message.getCharsMessage(), offset);
    }

    public void concat(StructuredCharField message, int offset, int length) {
        concat(message.getCharsMessage(), offset, length);
    }

    public void concat(char[] msg) {
        concat(msg, 0, msg.length);
    }

    public void concat(char[] msg, int offset) {
        concat(msg, offset, msg.length - offset);
    }

    /**
     * Builds a new array on every call, so arrays taken earlier from getCharsMessage stop
     * reflecting the message after an append.
     */
    public void concat(char[] msg, int offset, int length) {
        char[] mergeBuf = new char[charsMessage.length + length];
        System.arraycopy(charsMessage, 0, mergeBuf, 0, charsMessage.length);
        System.arraycopy(msg, offset, mergeBuf, charsMessage.length, length);
        charsMessage = mergeBuf;
    }

    /**
     * Chars past the structure's header; in a fresh instance these include the field area.
     */
    public char[] copyBodyBlock() {
        int bodyLength = charsMessage.length - getHeaderLength();
        return copy(getHeaderLength(), bodyLength);
    }

    public char[] copy(int offset, int length) {
        char[] body = new char[length];
        System.arraycopy(charsMessage, offset, body, 0, length);
        return body;
    }

    /**
     * Builds the String straight from the char range. For example, offset 2 and length 3 give
     * chars 2 to 4.
     */
    public String getCharssAsString(int offset, int length, Charset charset) {
        return new String(getCharsMessage(), offset, length);
    }

}
