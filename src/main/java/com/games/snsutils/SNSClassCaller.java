/*
 * Reflection helpers that read public static fields and call public methods by name. Method calls
 * pick the first public method, in getMethods order, whose name matches and whose parameters
 * accept the argument values according to takesValues. Every lookup or invocation failure caught
 * here yields null, or 0 from resourceId, with the stack trace printed only in DEBUG_MODE.
 */
package com.games.snsutils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SNSClassCaller {
    public static Object getStaticField(String clsName, String FieldName) {
        Object object = null;
        try {
            Class<?> Cls = Class.forName(clsName);
            // getFields lists public fields only, inherited ones included; the field must be
            // static, because field.get(null) on an instance field throws a NullPointerException
            // that is not caught.
            Field[] fields = Cls.getFields();
            Field field = null;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(FieldName)) {
                    field = fields[i];
                    break;
                }
            }
            if (field == null) { // Field not found
                return null;
            }
            object = field.get(null);
        } catch (ClassNotFoundException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        }
        return object;
    }
    
    public static Object callObjectMethod(Object target, String funcName, Object... values) {
        Object object = null;
        try {
            // A null target throws NullPointerException here, outside the caught exceptions;
            // getMethods returns methods in no fixed order, so when several overloads accept the
            // values, which one is chosen is not defined.
            Method[] methods = target.getClass().getMethods();
            Method method = null;
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(funcName) && takesValues(methods[i], values)) {
                    method = methods[i];
                    break;
                }
            }
            if (method == null) { // not found;
                return null;
            }
            // An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException and is swallowed, so a null result can mean either a
            // failure or a genuine null return.
            object = method.invoke(target, values);
        } catch (IllegalAccessException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (InvocationTargetException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        }
        return object;
    }
    
    public static Object callStaticMethod(String clsName, String funcName, Object... values) {
        Object object = null;
        try {
            Class<?> cls = Class.forName(clsName);
            Method[] methods = cls.getMethods();
            Method method = null;
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(funcName) && takesValues(methods[i], values)) {
                    method = methods[i];
                    break;
                }
            }
            if (method == null) { // not found;
                return null;
            }
            // Passing null as the receiver works only for static methods; if an instance method
            // matches, invoke throws a NullPointerException that is not caught.
            object = method.invoke(null, values);
        } catch (ClassNotFoundException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        } catch (InvocationTargetException e) {
            if (SNSConfigManager.DEBUG_MODE) {
                e.printStackTrace();
            }
        }
        return object;
    }
    
    public static int resourceId(String key, String pkgName) {
        // Key "R.drawable.icon" with pkgName "com.x" becomes ["R$drawable", "icon"], so field icon
        // is read from class com.x.R$drawable; a key without the R. prefix, such as "a.b.c", reads
        // field c of com.x.a.b.
        String[] components = key.startsWith("R.")? key.replace("R.","R$").split("\\."): key.split("\\.");
        String sz = components[0];
        for (int i = 1; i<components.length - 1; i++) {
            sz = sz + "." + components[i];
        }
        Object object = getStaticField(pkgName + "." + sz, components[components.length-1]);
        // 0 is Android's "no such resource", as from Resources.getIdentifier.
        return object instanceof Integer ? (Integer)object : 0;
    }

    /** Whether the method's parameters take these values, so an overload is picked by its arguments. */
    static boolean takesValues(Method method, Object[] values) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // a primitive parameter takes its boxed value, e.g. int takes an Integer
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            // A null value fits only a reference parameter, and no widening is done, so a long
            // parameter rejects an Integer.
            if (values[i] == null ? types[i].isPrimitive() : !type.isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }
}
