/*
 * Static reflection utilities used to load and drive the core. They load classes through a foreign
 * package's context, find methods by name and parameter types including inherited ones, and invoke
 * them. Every checked failure is rethrown as ReflectionException, so callers never handle checked
 * exceptions.
 */
package com.velnenor.areffect;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectionHelper {
    public static Class<?> forName(String className, boolean initialize, ClassLoader classLoader) {
        try {
            return Class.forName(className, initialize, classLoader);
        } catch (ClassNotFoundException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * If the method is not declared on clazz, the lookup recurses into superclasses. It only
     * throws after Object has been searched and the superclass is null.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            // Lets private and package-private core methods be invoked.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null) {
                return findMethod(superClass, name, parameterTypes);
            } else {
                throw new ReflectionException(e);
            }
        }
    }

    public static Object invoke(Object receiver, Method method, Object... arguments) {
        try {
            return method.invoke(receiver, arguments);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            // The target's own exception is the cause of the InvocationTargetException, which is
            // itself the cause of the thrown ReflectionException.
            throw new ReflectionException(e);
        }
    }

    public static Object invokeStatic(Method method, Object... arguments) {
        return invoke(null, method, arguments);
    }

    public static Object invokeStaticByName(Class<?> clazz, String name, Object... arguments) {
        // Argument types are inferred from the values. For example, passing 5 and true looks up
        // m(int, boolean).
        return invoke(null, findMethod(clazz, name, toParameterTypes(arguments)), arguments);
    }

    // Maps boxed arguments to their primitive types for method lookup
    private static Class<?>[] toParameterTypes(Object... arguments) {
        // Boxed values map to primitive types, and other values use their runtime class. Arguments
        // must be non-null, because a null reaches getClass.
        Class<?>[] parameterTypes = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; ++i) {
            Object object = arguments[i];
            parameterTypes[i] =
                object instanceof Byte ? byte.class :
                object instanceof Short ? short.class :
                object instanceof Integer ? int.class :
                object instanceof Long ? long.class :
                object instanceof Float ? float.class :
                object instanceof Double ? double.class :
                object instanceof Boolean ? boolean.class :
                object instanceof Character ? char.class :
                object.getClass();
        }
        return parameterTypes;
    }

    /**
     * Including code gives a class loader for the package. Ignoring security allows loading code
     * from a package that may not share the caller's signature.
     */
    public static Context createPackageContext(Context context, String packageName) {
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE |
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ReflectionException(e);
        }
    }
    public static Class<?> loadClass(String className, Context context) {
        // Classes are loaded without initialization, so static initializers run on first use.
        return forName(className, false, context.getClassLoader());
    }
}
