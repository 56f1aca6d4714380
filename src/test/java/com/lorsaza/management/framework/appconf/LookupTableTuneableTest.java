/*
 * Parses a tunable's XML that describes a lookup table from uint32 keys to uint32 values with size
 * 10. Its default value is written as alternating k and v elements. The test builds a
 * LookupTableTuneable from the tunable node and checks the Hashtable that getDefaultValue returns.
 */
package com.lorsaza.management.framework.appconf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.junit.Test;

public class LookupTableTuneableTest {

    /** A default table whose entries include one with an empty key keeps the other entries. */
    @Test
    public void aDefaultEntryWithAnEmptyKeyIsSkipped() throws Exception {
        // The three default pairs are 1 to 10, an empty key to 20, and 3 to 30. The expected table
        // has two entries, 1 to 10 and 3 to 30, so the pair with the empty key and its value 20
        // are dropped.
        String xml = "<application><package name=\"app\"><tunable name=\"GT_L\" context=\"GLOBAL\"><type><lookup_type>"
                + "<key name=\"uint32\"><byte_size>4</byte_size></key>"
                + "<value name=\"uint32\"><byte_size>4</byte_size></value><size>10</size></lookup_type></type>"
                + "<default_value><lookup_default_value>"
                + "<k><basic_default_value>1</basic_default_value></k><v><basic_default_value>10</basic_default_value></v>"
                + "<k><basic_default_value/></k><v><basic_default_value>20</basic_default_value></v>"
                + "<k><basic_default_value>3</basic_default_value></k><v><basic_default_value>30</basic_default_value></v>"
                + "</lookup_default_value></default_value></tunable></package></application>";
        // A plain DOM parse, and the first tunable element becomes the node handed to the
        // constructor.
        Node tunable = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("tunable").item(0);
        // A new ApplicationGroupConfiguration is given alongside the node, and the default value
        // is cast to Hashtable for lookup.
        Hashtable table = (Hashtable) new LookupTableTuneable(new ApplicationGroupConfiguration(), tunable).getDefaultValue();
        assertEquals(2, table.size());
        // Keys and values are compared as Long objects, so the parsed numbers must come back as
        // Long and not as another numeric type.
        assertEquals(new Long(10), table.get(new Long(1)));
        assertEquals(new Long(30), table.get(new Long(3)));
    }
}
