/*
 * Finds a declared field or method by name on an object's runtime class or its superclasses, and
 * makes it accessible so that private members can be read or called.
 */
package app.tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtils {

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Walks up from the runtime class, and the first class that declares the name wins, so a
        // subclass field hides a superclass field with the same name.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the super class
            }
        }
        // Reached only when no class in the chain, up to and including Object, declares the name.
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // The parameter types must match the declaration exactly, because
                // getDeclaredMethod does not consider subtypes or boxing.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the super class
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }
}
