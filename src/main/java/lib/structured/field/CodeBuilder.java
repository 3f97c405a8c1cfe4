/*
 * Generates source files from XML structure definitions using a Velocity template. Callers
 * register definition URLs with addDefinition, set the template file, destination folder and
 * package name, and then call build. build turns each URL into a Structure in the order it was
 * added, and generateCode renders the template once per structure into a file of its own. The
 * template sees the Structure, the base class to extend (chosen from the structure type) and the
 * package name.
 */
package lib.structured.field;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lib.structured.field.xml.Structure;
import lib.utils.Utils;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.xml.sax.SAXException;

public class CodeBuilder {
      
    /**
     * Definition URLs in the order build processes them. Duplicates are kept, so the same output
     * file is written twice.
     */
    private List<URL> xmlFiles = null;

    private File codeTemplateFile = null;
    
    private File destFolder = null;
    
    private String destFileNameSuffix = ".java";
    
    private String packageName = null;

    public CodeBuilder() {
        this.xmlFiles = new ArrayList<URL>();
    }
    
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public File getCodeTemplateFile() {
        return codeTemplateFile;
    }

    public void setCodeTemplateFile(File codeTemplateFile) {
        this.codeTemplateFile = codeTemplateFile;
    }

    public File getDestFolder() {
        return destFolder;
    }

    public void setDestFolder(File destFolder) {
        this.destFolder = destFolder;
    }

    /**
     * Converts the file to a URL and rethrows a MalformedURLException unchecked, so callers need
     * no throws clause.
     */
    public void addDefinition(File f) {
        try {
            addDefinition(f.toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void addDefinition(URL url) {
        this.xmlFiles.add(url);
    }
    
    /**
     * Sample run: two definitions are loaded from the classpath root, the template is read
     * relative to the working directory, and output is written under gen.
     */
    public static void main(String[] args) throws IOException, SAXException{
        CodeBuilder builder = new CodeBuilder();
        builder.addDefinition(CodeBuilder.class.getResource("/pb09-acct-line.xml"));
        builder.addDefinition(CodeBuilder.class.getResource("/pb09-header.xml"));
        builder.setCodeTemplateFile(new File("structure.java.vtl"));
        builder.setDestFolder(new File("gen"));
        builder.setPackageName("com.steam.pb09.structure");
        builder.build();
    }

    /**
     * destFolder and codeTemplateFile must be set first. mkdirs creates any missing parent
     * folders. Every structure shares one engine, and the first definition that fails to load
     * stops the run, leaving already generated files in place.
     */
    public void build() throws IOException, SAXException {
        VelocityEngine engine = new VelocityEngine();
        destFolder.mkdirs();
        
        for (URL f : xmlFiles) {
            Structure s = Structure.createInstance(f);
            generateCode(engine, s);
        }
    }
    
    private void generateCode(VelocityEngine engine, Structure s) throws ParseErrorException, MethodInvocationException, ResourceNotFoundException, IOException {
        // An existing file with this name is overwritten.
        File genFile = new File(destFolder, Utils.concat(s.getName(), destFileNameSuffix));
        
        VelocityContext ctx = new VelocityContext();
        ctx.put("structure", s);
        // A type of exactly "char" extends StructuredCharField. Any other type, including null,
        // gets StructuredByteField.
        ctx.put("extendClass", "char".equals(s.getStructureType()) ? "StructuredCharField" : "StructuredByteField");
        ctx.put("packageName", packageName);
        BufferedReader bufReader = null;
        BufferedWriter out = null;
        try{
            // Both streams use the platform default charset, so the template and output encoding
            // follow the JVM setting.
            bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(codeTemplateFile)));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(genFile)));
            
            engine.evaluate(ctx, out, Utils.concat("[Code Generation] Name: " , s.getName() , ", File: " ), bufReader);
            out.flush();
        } finally {
            if (out != null) out.close();
            if (bufReader != null) bufReader.close();
        }
    }

}
