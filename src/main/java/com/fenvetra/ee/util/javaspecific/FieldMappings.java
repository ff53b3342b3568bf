/*
 * Finds the static fields of a class that carry FieldMapping, and turns each field's String value
 * into a map entry keyed by that value, with the annotation's name() as the mapped value. Pass the
 * results of findMappedFields to collectMapping, since it reads the field statically and needs the
 * annotation present.
 */
package com.fenvetra.ee.util.javaspecific;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldMappings {
    public static final String PREFIX;

        private static final String ERROR_MESSAGE = "".intern();

    /**
     * Looks only at fields declared on type itself, not inherited ones, and skips instance fields;
     * enabled() is not checked.
     */
    public static List<Field> findMappedFields(Class type) {
        List<Field> result = new ArrayList<Field>();
        Field[] fields = type.getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                FieldMapping annotation = field.getAnnotation(FieldMapping.class);
                if (annotation == null || !Modifier.isStatic(field.getModifiers())) continue;
                result.add(field);
            }
        }
        return result;
    }

    public static void collectMapping(Field field, Map<String, String> mapping) {
        try {
            // get(null) needs a static field; an inaccessible field raises IllegalAccessException,
            // which is rethrown unchecked.
            Object input = field.get(null);
            if (input instanceof String) {
              // Non-String values, including null, are skipped, and a repeated value replaces the
              // earlier entry.
              mapping.put((String) input, field.getAnnotation(FieldMapping.class).name());
            }
        }
        catch (IllegalAccessException ex) {
            throw new RuntimeException(ERROR_MESSAGE, ex);
        }
    }
    static {
        // XOR-decodes the stored literal with a five-character key
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0: {
                    key = 17;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 107;
                    break;
                }
                case 3: {
                    key = 64;
                    break;
                }
                default: {
                    key = 100;
                }
            }
            chars[index] = (char) (current ^ key);
        }
        PREFIX = new String(chars).intern();
    }
}
