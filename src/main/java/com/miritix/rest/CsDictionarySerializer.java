/*
 * Jackson serializer that writes a HashMap as a JSON array of objects with Key and Value members,
 * the inverse of CsDictionaryDeserializer.
 */
package com.miritix.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CsDictionarySerializer extends StdScalarSerializer<HashMap> {
    public CsDictionarySerializer() {
        super(HashMap.class);
    }

    @Override
    public void serialize(HashMap value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        // Entries are built in HashMap iteration order, so the array order is not guaranteed to be
        // stable. An empty map writes [].
        ArrayList<KeyValuePair> entries = new ArrayList<>(value.size());
        for (Object k : value.keySet()) {
            KeyValuePair entry = new KeyValuePair();
            entry.Key = k;
            entry.Value = value.get(k);
            entries.add(entry);
        }
        // writeObject hands the list back to Jackson, which serializes each public Key and Value
        // field with its own serializer.
        jgen.writeObject(entries);
    }

    public static class KeyValuePair {
        public Object Key;
        public Object Value;
    }
}
