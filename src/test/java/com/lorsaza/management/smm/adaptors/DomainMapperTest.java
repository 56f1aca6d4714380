package com.lorsaza.management.smm.adaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/**
 * DomainMapper: its main, and the aliases of the SM configuration's Domain Aliases section.
 */
public class DomainMapperTest {

    @Test
    public void mainMapsAnAliasToItsDomain() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            DomainMapper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\\r?\\n");
        assertEquals("domain1", lines[0]);
        assertEquals("null", lines[1]);
    }

    @Test
    public void aliasesFromTheConfigurationFile() throws Exception {
        File file = File.createTempFile("p3sm", ".cfg");
        try {
            FileWriter w = new FileWriter(file);
            w.write("[General]\nIntroduction_mode = push\n\n[Domain Aliases]\nsubscribers = d1, d2\nvpn = v1\n");
            w.close();
            DomainMapper mapper = new DomainMapper();
            mapper.loadDomainsFromFile(file.getPath());
            assertEquals("subscribers", mapper.getDomain("d2"));
            assertEquals("vpn", mapper.getDomain("v1"));
            // an alias nobody maps is its own domain
            assertEquals("other", mapper.getDomain("other"));
            assertNull(mapper.getDomain(null));

            mapper.addDomainStrings("vpn", "v2");
            assertEquals("vpn", mapper.getDomain("v2"));
        } finally {
            file.delete();
        }
    }
}
