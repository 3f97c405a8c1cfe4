/*
 * Exercises StructuredByteField on the test-bytes layout with Big5 bytes: a blank record, setting
 * and reading fields, bulk filling of the header, and appending body bytes. The assertions pin a
 * 12-byte layout whose code field is 4 bytes and whose title field is 8 bytes.
 */
package lib.structured.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.Charset;

import lib.structured.field.xml.Structure;

import org.junit.Before;
import org.junit.Test;

public class StructuredByteFieldTest {

    private static final Charset BIG5 = Charset.forName("Big5");

    private Structure structure = null;

    @Before
    public void setUp() throws Exception {
        structure = Structure.createInstance(getClass().getResource("/test-bytes.xml"));
    }

    @Test
    public void newRecordIsFilledWithSpaces() {
        StructuredByteField record = new StructuredByteField(structure);
        // A fresh record is as long as the layout and holds only spaces.
        assertEquals(12, record.length());
        assertEquals("            ", new String(record.getBytesMessage(), BIG5));
    }

    @Test
    public void setsFieldsAndReadsThemAsBytesAndString() {
        StructuredByteField record = new StructuredByteField(structure);
        record.setField("code", "A01".getBytes(BIG5));
        // Copies 4 bytes from offset 2. Big5 uses two bytes per Chinese character, so this skips
        // XX and takes both characters.
        record.setField("title", "XX測試".getBytes(BIG5), 2, 4);
        assertArrayEquals("A01 ".getBytes(BIG5), record.getField("code"));
        // The 4 copied bytes fill half of the 8-byte title, and the rest stays spaces; code
        // likewise reads "A01" padded with one space.
        assertEquals("測試    ", record.getFieldAsString("title", BIG5));
        try {
            // Five bytes exceed the 4-byte code field and are expected to be refused rather than
            // truncated.
            record.setField("code", "A0001".getBytes(BIG5));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Field[code], Value specified beyond the length defined: 5, expect(<=): 4", e.getMessage());
        }
    }

    @Test
    public void fillsValuesWithinHeaderOnly() {
        StructuredByteField record = new StructuredByteField(structure);
        // Takes 12 bytes starting after the leading x, so code receives B001.
        record.fillValues("xB001abcdefgh".getBytes(BIG5), 1, 12);
        assertEquals("B001", record.getFieldAsString("code", BIG5));
        try {
            // Thirteen bytes are one more than the 12-byte header and must be rejected.
            record.fillValues(new byte[13], 0, 13);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Length of value specified[13] beyond the length of header[12", e.getMessage());
        }
    }

    @Test
    public void concatsBodyAndCopiesBodyBlock() {
        // Initial bytes shorter than the layout still give a 12-byte record.
        StructuredByteField record = new StructuredByteField(structure, "B001".getBytes(BIG5));
        assertEquals(12, record.length());
        record.concat("body".getBytes(BIG5));
        StructuredByteField other = new StructuredByteField(structure);
        other.concat("-tail".getBytes(BIG5));
        // The result holds only body bytes from both records; neither record's 12-byte header
        // appears in it.
        record.concatBody(other);
        assertEquals("body-tail", new String(record.copyBodyBlock(), BIG5));
    }

}
