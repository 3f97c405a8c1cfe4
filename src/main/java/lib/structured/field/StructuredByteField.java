/*
 * Holds a byte message whose leading block is laid out by a Structure. Fields are read and written
 * by name at the offset and length the structure defines, and further bytes can be appended after
 * that header as a body. The buffer starts at the structure's header length and grows only through
 * concat. Each concat swaps in a new array, so arrays returned earlier by getBytesMessage stop
 * tracking later appends.
 */
package lib.structured.field;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import lib.structured.field.xml.Field;
import lib.structured.field.xml.Structure;
import lib.utils.Utils;

public class StructuredByteField {

    private Structure fieldStructure = null;
    private byte[] bytesMessage = null;
    /**
     * The structure's header length, fixed at construction; body bytes lie beyond it.
     */
    private int definedLength = -1;

    public StructuredByteField(Structure s) {
        this(s, null);
    }

    /**
     * The passed array is kept as it is, not copied, unless it is shorter than the header. With no
     * value, the header is filled with spaces.
     */
    public StructuredByteField(Structure s, byte[] value) {
        this.fieldStructure = s;
        this.definedLength = s.getHeaderLength();
        if (value != null) {
            this.bytesMessage = value;
            if (value.length < definedLength) {
                // 長度不足時以零補足
                concat(new byte[definedLength - value.length]);
            }
        } else {
            this.bytesMessage = new byte[definedLength];
            Arrays.fill(this.bytesMessage, (byte) ' ');
        }
    }

    public int length() {
        return this.bytesMessage.length;
    }

    /**
     * Overwrites the buffer from position 0 with length bytes taken from bytes starting at offset.
     * The check only compares length with the current buffer size, so nothing is ever appended.
     */
    public void fillValues(byte[] bytes, int offset, int length) {
        if (length > this.bytesMessage.length) {
            throw new IllegalStateException(Utils.concat("Length of value specified[", length,
                    "] beyond the length of header[", this.bytesMessage.length));
        }
        System.arraycopy(bytes, offset, this.bytesMessage, 0, length);
    }

    public int getHeaderLength() {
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
        return this.fieldStructure;
    }
    
    public byte[] getBytesMessage() {
        return this.bytesMessage;
    }
    
    /**
     * Parses the field as decimal text after trimming. A field of only spaces, as in a fresh
     * instance, trims to empty, and Integer.parseInt then throws NumberFormatException.
     */
    public int getFieldAsAsciiInt(String name) {
        return Integer.parseInt(getFieldAsString(name, Charset.defaultCharset()).trim()); 
    }
    
    public String getFieldAsString(String name) {
        return getFieldAsString(name, Charset.defaultCharset()); 
    }
    
    public String getFieldAsString(String name, Charset encoding) {
        try {
            return new String(getField(name), encoding.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Returns a copy, so changing the result leaves the message untouched.
     */
    public byte[] getField(String name) {
        int offset = getFieldOffset(name);
        int length = getFieldLength(name);
        
        byte[] dest = new byte[length];
        System.arraycopy(this.bytesMessage, offset, dest, 0, length);
        return dest;
    }
    
    public void setField(String name, byte[] msg, int offset, int length) {
        byte[] buf = new byte[length];
        System.arraycopy(msg, offset, buf, 0, length);
        setField(name, buf);
    }
    
    /**
     * A shorter value overwrites only the field's leading bytes. For a 5-byte field holding
     * "12345", the value "AB" gives "AB345".
     */
    public void setField(String name, byte[] value) {
        int offset = getFieldOffset(name);
        int length = getFieldLength(name);
        
        if (value.length > length) {
            throw new IllegalStateException(
                    Utils.concat("Field[", name, "], Value specified beyond the length defined: ", value.length, ", expect(<=): ", length)
            );
        }
        
        length = Math.min(value.length, length);
        System.arraycopy(value, 0, this.bytesMessage, offset, length);
    }
    
    /**
     * Appends everything after the other message's header. With a header of 10 and 25 bytes in
     * total, 15 bytes are appended.
     */
    public void concatBody(StructuredByteField message) {
        concat(message.getBytesMessage(), message.getHeaderLength());
    }

    public void concat(StructuredByteField message, int offset) {
        concat(message.getBytesMessage(), offset);
    }
    
    public void concat(StructuredByteField message, int offset, int length) {
        concat(message.getBytesMessage(), offset, length);
    }
    
    public void concat(byte[] msg) {
        concat(msg, 0, msg.length);
    }

    public void concat(byte[] msg, int offset) {
        concat(msg, offset, msg.length - offset);
    }

    /**
     * Places length bytes of msg, starting at offset, after the current bytes in a new array. For
     * example, 10 existing bytes plus 4 give a 14-byte buffer.
     */
    public void concat(byte[] msg, int offset, int length) {
        byte[] mergeBuf = new byte[bytesMessage.length + length];
        System.arraycopy(bytesMessage, 0, mergeBuf, 0, bytesMessage.length);
        System.arraycopy(msg, offset, mergeBuf, bytesMessage.length, length);
        bytesMessage = mergeBuf;
    }
    
    /**
     * Everything past the header; empty when no body has been appended.
     */
    public byte[] copyBodyBlock() {
        int bodyLength = bytesMessage.length - getHeaderLength();
        return copy(getHeaderLength(), bodyLength);
    }

    public byte[] copy(int offset, int length) {
        byte[] body = new byte[length];
        System.arraycopy(bytesMessage, offset, body, 0, length);
        return body;
    }
    
    /**
     * Decodes straight from the live buffer without copying it first.
     */
    public String getBytesAsString(int offset, int length, Charset charset) {
        try {
            return new String(getBytesMessage(), offset, length, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
}
