/*
 * Reads a public static int field by name through reflection, passing null as the instance because
 * a static field needs none.
 */
package app.core.bluetooth.compat.reflect;

import java.lang.reflect.Field;

public final class FieldReader {
    private FieldReader() {
    }

    public static int readStaticInt(final Class clazz, final String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        final Field objField = clazz.getField(fieldName);
        return objField.getInt(null);
    }
}
