/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which the registry does not
 * serve; the server cannot be had here. This replacement does the server's work in memory for the
 * life of the process, starting from the content in firestore-data.json beside this file, with the
 * members the app calls. Results come back as real Task objects whose listeners run on the main
 * thread.
 */
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** collection name -> document id -> fields */
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.load();
        }
        return instance;
    }

    /** Set by failNextReadForTest: the next read fails, as when the server cannot be reached. */
    static boolean failNextRead;

    /** Meant for tests only: the next read, of a query or a document, fails instead of answering. */
    public static void failNextReadForTest() {
        failNextRead = true;
    }

    public CollectionReference collection(String name) {
        // Any name is accepted and kept as one key, slashes included; the library parses it as a
        // path and throws for one with an even number of segments.
        return new CollectionReference(this, name);
    }

    Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    private void load() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("firestore-data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> c = data.keys(); c.hasNext(); ) {
                String name = c.next();
                JSONObject docs = data.getJSONObject(name);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    documents(name).put(id, fields(docs.getJSONObject(id)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("firestore-data.json", e);
        }
    }

    private static Map<String, Object> fields(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> k = json.keys(); k.hasNext(); ) {
            String key = k.next();
            map.put(key, value(json.get(key)));
        }
        return map;
    }

    private static Object value(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            return fields((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : normalize(json);
    }

    /** Whole numbers are stored as Long and decimals as Double, as the server does. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    /** The fields of a Map, or the bean properties of an object under their getter names. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                // Only top-level values are normalized: an Integer inside a nested Map or List
                // stays an Integer, where the library stores every whole number as a Long.
                map.put(e.getKey(), normalize(e.getValue()));
            }
            return map;
        }
        for (Method m : data.getClass().getMethods()) {
            String name = m.getName();
            if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
                property = name.substring(2);
            }
            if (property != null) {
                try {
                    // Values go in after normalize only, so a nested bean stays an object where
                    // the library turns it into a map; public fields and annotations such as
                    // @Exclude are not read.
                    map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1),
                            normalize(m.invoke(data)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(name, e);
                }
            }
        }
        return map;
    }
}
