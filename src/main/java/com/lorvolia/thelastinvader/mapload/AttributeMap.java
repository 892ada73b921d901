package com.lorvolia.thelastinvader.mapload;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Copies SAX attributes into a HashMap so they can be
 * retrieved after the event.
 */
public class AttributeMap{

    /**
     * Keyed by qualified name, so prefixed names must be looked up with their prefix. A repeated
     * name keeps the last value.
     */
    HashMap attributes = new HashMap();

    public AttributeMap(Attributes attribs){
        int len = attribs.getLength();
        for (int i = 0; i < len; i++) {
            attributes.put(attribs.getQName(i), attribs.getValue(i));
        }
    }

    /**
     * Returns null if the attribute is not present.
     * @param key
     * @return
     */
    public String getValue(String key){
        return (String)attributes.get(key);
    }

    public boolean isEmpty(){
        return attributes.size() == 0;
    }
}
