package com.lorsaza.management.framework.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Level;
import org.junit.Test;

public class AsnClassesEncoderDecoderTest {

    private static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream oout = new ObjectOutputStream(bout);
        oout.writeObject(object);
        oout.close();
        return bout.toByteArray();
    }

    /**
     * The bytes of a proprietary operation or result are read into the JDK's and the program's classes only:
     * an attribute list reads back, a library's class is refused.
     */
    @Test
    public void proprietaryBytesReadOnlyTheJdksAndTheProgramsClasses() throws Exception {
        AttributeList list = new AttributeList();
        list.add(new Attribute("Timeout", Integer.valueOf(60)));
        assertEquals(list, AsnClassesEncoderDecoder.deserialize(serialize(list)));
        try {
            AsnClassesEncoderDecoder.deserialize(serialize(Level.INFO));
            fail("a library's class was read");
        } catch (InvalidClassException expected) {
        }
    }
}
