// Stand-in for Firestore's DocumentSnapshot (a small working replacement written for this project).
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /**
     * Copies each stored field onto the public field of the same name (a nested map becomes an object of
     * that field's class); fields the class lacks are skipped. A missing document gives null.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : toObject(data, valueType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Field field;
                try {
                    field = valueType.getField(entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object value = entry.getValue();
                if (value instanceof Map && !field.getType().isAssignableFrom(Map.class)) {
                    value = toObject((Map<String, Object>) value, field.getType());
                }
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map the document onto " + valueType.getName(), e);
        }
    }
}
