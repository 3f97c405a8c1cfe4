/*
 * Checks end to end that CodeBuilder turns three XML definitions into Java sources that compile.
 * It then loads one generated class and reads a field through its accessor. Sources go to a
 * temporary gen folder and classes go to the temporary root, so a loader at the root finds them by
 * package path.
 */
package lib.structured.field;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import lib.structured.field.xml.Structure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generatesCompilableRecordClasses() throws Exception {
        File dest = new File(tmp.getRoot(), "gen");
        CodeBuilder builder = new CodeBuilder();
        builder.addDefinition(getClass().getResource("/pb09-acct-line.xml"));
        builder.addDefinition(getClass().getResource("/pb09-header.xml"));
        builder.addDefinition(getClass().getResource("/test-bytes.xml"));
        // This relative path resolves against the working directory, so the test must run from the
        // folder that holds the template.
        builder.setCodeTemplateFile(new File("structure.java.vtl"));
        builder.setDestFolder(dest);
        builder.setPackageName("gen.pb09");
        builder.build();

        // Null streams send compiler output to the console, and a return of 0 means all three
        // files compiled. The test classpath is passed so the generated code can see library
        // types.
        int result = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-classpath", System.getProperty("java.class.path"), "-d", tmp.getRoot().getPath(),
                new File(dest, "PB09AcctLine.java").getPath(), new File(dest, "PB09HeaderLine.java").getPath(),
                new File(dest, "TestBytes.java").getPath());
        assertEquals(0, result);

        // The test's own loader is the parent, so the generated class links against the same
        // Structure class that is passed in below.
        ClassLoader loader = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, getClass().getClassLoader());
        Object line = loader.loadClass("gen.pb09.PB09AcctLine").getConstructor(Structure.class, char[].class)
                .newInstance(Structure.createInstance(getClass().getResource("/pb09-acct-line.xml")), "0123456789012".toCharArray());
        assertEquals("0123456789012", line.getClass().getMethod("getAccount").invoke(line));
    }

}
