/*
 * Option turning a delimited list of key=value items into one Properties object: the inherited
 * parseValue splits the argument at delim, and each item is read with Properties.load.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class PropertiesOption extends SeparatedValuesOption {

    
    public PropertiesOption(String shortForm, String longForm, char delim) {
        super(shortForm, longForm, delim);
    }
    
    public PropertiesOption(char shortForm, String longForm, char delim){
        this(shortForm + "", longForm, delim);
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        Properties result = new Properties();
        List list = (List)super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            String item = (String)iter.next();
            try{
                // Each item gets its own Properties and only its first key is kept; with ';',
                // "a=1;b=2" gives a=1 and b=2, while "a=1;a=2" fails as a duplicate.
                Properties tempProp = new Properties();
                tempProp.load(new ByteArrayInputStream(item.getBytes()));
                // Items that yield no key, such as blank or comment text, are skipped.
                if(tempProp.size() > 0){
                    String firstKey = (String)tempProp.keySet().iterator().next();
                    if(!result.containsKey(firstKey))
                        result.setProperty(firstKey, tempProp.getProperty(firstKey));
                    else{
                        throw new FreeTextOptionException(this, "duplicate property name '" + firstKey + "'");
                    }
                }
            }
            catch(IOException ioe){
                // An IOException from the in-memory stream is rethrown unchecked.
                throw new RuntimeException(ioe.toString());
            }
        }
        return result;
    }


    

}
