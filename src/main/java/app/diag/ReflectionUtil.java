/*
 * Reflection helpers that find a declared field or method anywhere up an object's class hierarchy
 * and make it accessible. They also splice extra elements onto the front of an array-typed field.
 */
package app.diag;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class ReflectionUtil {
    public static Field getField(Object obj, String fieldName) throws NoSuchFieldException {
        // The search starts at the runtime class and climbs superclasses. The first match wins, so
        // a subclass field hides a superclass field with the same name.
        for (Class clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                 /*
                 * ignore and search next
                 */
            }
        }
        // Reached only after the search walks past Object without finding the field.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + obj.getClass());
    }


    public static Method getMethod(Object obj, String methodName, Class<?>... paramClasses) throws NoSuchMethodException {
        for (Class clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // The parameter types must match the declared signature exactly; a method taking a
                // supertype of the given class is not found.
                Method method = clazz.getDeclaredMethod(methodName, paramClasses);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                /*
                 * ignore and search next
                */
            }
        }
        throw new NoSuchMethodException("Method " + methodName  + " with parameters " + "'" + Arrays.toString(paramClasses) + "' not found in " + obj.getClass());
    }

   public static void prependToArrayField(Object obj, String fieldName, Object[] newItems) throws IllegalAccessException, NoSuchFieldException {
        Field field = ReflectionUtil.getField(obj, fieldName);
        Object[] originalArray = (Object[])field.get(obj);

       // The new array keeps the original component type, so items not assignable to it make
       // arraycopy throw ArrayStoreException. For example, 3 originals plus 2 new items give
       // length 5, with the new items at 0–1 and the originals at 2–4.
       Object[] newArray = (Object[])Array.newInstance(originalArray.getClass().getComponentType(), originalArray.length + newItems.length);
       System.arraycopy(newItems, 0, newArray, 0, newItems.length);
       System.arraycopy(originalArray, 0, newArray, newItems.length, originalArray.length);

       // Swaps in a new array reference; the old array object itself is left untouched.
       field.set(obj, newArray);
    }
}
