/*
 * Splits a comma-separated byte payload into tuneable values and applies them to a default
 * Subscriber through the encoder/decoder that a MainModule builds from the application properties.
 * Without properties there is no encoder, and createSubscriber returns the default unchanged.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.smm.ssu.MainModule;
import com.lorsaza.management.smm.ssu.MainSubscriberEncoderDecoder;
import com.lorsaza.management.smm.ssu.MissConfigurationException;
import com.lorsaza.management.smm.ssu.ParseException;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *
 * <p>Title: SmmApplicationInterfaceDefaultImpl</p>
 *
 *
 */
public class SmmApplicationInterfaceDefaultImpl implements SmmApplicationInterface{

    public static String COMMA = ",";

    MainSubscriberEncoderDecoder subEncoder = null;
    public SmmApplicationInterfaceDefaultImpl() {
    }

    public SmmApplicationInterfaceDefaultImpl(Properties appProps) throws MissConfigurationException {
        MainModule ssuModule = new MainModule(appProps);
        subEncoder = ssuModule.getSubscriberEncoderDecoder();
    }

    public Subscriber createSubscriber (Subscriber defaultSuscriber, byte[] subscriberBytes) {
        if (subEncoder == null) return defaultSuscriber;
        // The bytes are decoded with the platform default charset.
        String s = new String(subscriberBytes);
        // Separators are returned as tokens so that an empty field, as in "a,,b", keeps its place
        // and later tuneables are not shifted.
        StringTokenizer tk = new StringTokenizer(s,COMMA,true);
        ArrayList al = new ArrayList();
        String prev = COMMA;
        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();
            if (COMMA.equals(token)) {
                // For "a,,b" the tokens are a , , b, and the second comma follows a comma, giving
                // ["a","","b"]; since prev starts as COMMA, a leading comma also yields "", but a
                // trailing comma adds nothing.
                if (COMMA.equals(prev)) al.add("");
            } else {
                al.add(token);
            }
            prev = token;
        }
        String [] tuneablesValues = new String[al.size()];
        try {
            return subEncoder.setSubscriberTuneablesFromCSV(defaultSuscriber,(String[])al.toArray(tuneablesValues));
        }catch (ParseException pexp) {
            // createSubscriber declares no checked exceptions, so parse failures are rethrown
            // wrapped in InvocationException.
            throw new InvocationException(pexp);
        }
    }
}
