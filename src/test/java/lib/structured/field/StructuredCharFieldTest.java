/*
 * Exercises StructuredCharField on the 70-character pb09 account-line layout. Covers reading
 * fields by name, counting wide characters, padding short input, setting values with bounds
 * checks, and appending a second line. Each test parses a fresh Structure in setUp.
 */
package lib.structured.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.Charset;

import lib.structured.field.xml.Structure;

import org.junit.Before;
import org.junit.Test;

public class StructuredCharFieldTest {

    /**
     * The 70 characters are a 16-wide account, an 8-wide date at 16 and a 4-wide deposit type.
     * Three 14-digit amount columns follow, and the middle one is blank.
     */
    private static final String LINE = "0123456789012   20261211CASH00000000150000              00000000350000";

    private Structure structure = null;

    @Before
    public void setUp() throws Exception {
        structure = Structure.createInstance(getClass().getResource("/pb09-acct-line.xml"));
    }

    @Test
    public void readsLineFieldByField() {
        StructuredCharField line = new StructuredCharField(structure, LINE.toCharArray());
        assertEquals("0123456789012", line.getFieldAsString("account"));
        assertEquals("20261211", line.getFieldAsString("txDate"));
        assertEquals("CASH", line.getFieldAsString("depositType"));
        // An all-space field reads back as an empty string.
        assertEquals("", line.getFieldAsString("debit"));
        // Parsing as an int drops the leading zeros: 00000000150000 gives 150000.
        assertEquals(150000, line.getFieldAsAsciiInt("credit"));
        assertEquals(350000, line.getFieldAsAsciiInt("balance"));
    }

    @Test
    public void readsDoubleByteCharsWithHandleWildChar() {
        // The deposit type holds a wide character and a wide space, two chars filling four
        // positions. The later columns only line up if each wide character counts as two.
        String line = "0123456789012   20261211現　00000000150000              00000000350000";
        StructuredCharField message = new StructuredCharField(structure, line.toCharArray());
        // The trailing wide space is trimmed.
        assertEquals("現", message.getFieldAsString("depositType"));
        assertEquals("00000000150000", message.getFieldAsString("credit"));
        assertEquals("00000000350000", message.getFieldAsString("balance"));

        // Three wide characters plus ten spaces fill the 16-position account, since 3 × 2 + 10 =
        // 16.
        line = "王小明          20261211現金00000000150000              00000000350000";
        message = new StructuredCharField(structure, line.toCharArray());
        assertEquals("王小明", message.getFieldAsString("account"));
        assertEquals("現金", message.getFieldAsString("depositType"));
        assertEquals(150000, message.getFieldAsAsciiInt("credit"));
    }

    @Test
    public void padsShortLineToDefinedLength() {
        // A 4-char line is padded out to the full 70.
        StructuredCharField line = new StructuredCharField(structure, "0123".toCharArray());
        assertEquals(70, line.getDefinedLength());
        assertEquals(70, line.length());
        assertEquals("0123", line.getFieldAsString("account"));
    }

    @Test
    public void setsFieldAndReadsItBack() {
        StructuredCharField line = new StructuredCharField(structure);
        line.setField("txDate", "20261211");
        // Stores the value from index 2 on, so only 98765 lands in account.
        line.setField("account", "XX98765", 2);
        assertEquals("20261211", line.getFieldAsString("txDate"));
        assertEquals("98765", line.getFieldAsString("account"));
        // Untouched fields of a new record read as empty.
        assertEquals("", line.getFieldAsString("credit"));
    }

    @Test
    public void refusesLongValueAndUnknownField() {
        StructuredCharField line = new StructuredCharField(structure);
        try {
            line.setField("txDate", "202612110");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Field[txDate], Value specified beyond the length defined: 9, expect(<=): 8", e.getMessage());
        }
        try {
            line.getFieldAsString("memo");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Field[memo] not found. Please check XML definition again.", e.getMessage());
        }
    }

    @Test
    public void concatsBodyAndCopiesBodyBlock() {
        StructuredCharField first = new StructuredCharField(structure, LINE.toCharArray());
        StructuredCharField second = new StructuredCharField(structure);
        second.setField("account", "42");
        // Appends the second line after the first: 70 + 70 = 140 chars.
        first.concatBody(second);
        assertEquals(140, first.length());
        // Here the body block is expected to span both lines in full.
        assertEquals(LINE + new String(second.getCharsMessage()), new String(first.copyBodyBlock()));
        // Reads 8 chars from raw position 16, the same span as txDate.
        assertEquals("20261211", first.getCharssAsString(16, 8, Charset.defaultCharset()));
    }

}
