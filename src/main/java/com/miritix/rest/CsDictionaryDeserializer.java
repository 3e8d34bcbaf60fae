/*
 * Jackson deserializer that reads a JSON array of objects with Key and Value members into a
 * HashMap.
 */
package com.miritix.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CsDictionaryDeserializer extends JsonDeserializer<HashMap> {

    @Override
    public HashMap deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        HashMap<Object, Object> map = new HashMap<>();
        ArrayList<KeyValuePair> entries = jp.readValueAs(new TypeReference<ArrayList<KeyValuePair>>(){});
        for (KeyValuePair kv : entries) {
            // When a key repeats, put keeps the later value, so [{Key:a,Value:1},{Key:a,Value:2}]
            // yields {a=2}.
            map.put(kv.Key, kv.Value);
        }
        return map;
    }

    public static class KeyValuePair {
        public Object Key;
        public Object Value;
    }
}
