/*
 * Lets callers invoke a public method of the runtime subclass by name through reflection and get
 * back its result.
 */
package com.games.snsutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SNSPluginBase implements SNSPluginInterface {
    @Override
    public Object callObjectMethod(String methodName, Object... args) {
        Method[] methods = this.getClass().getMethods();
        Object result = null;
        Exception ie = null;
        try {
            for (int i = 0; i < methods.length; i++) {
                // The first public method, inherited ones included, whose name matches and that
                // SNSClassCaller.takesValues accepts for args is invoked. getMethods has no fixed
                // order, so the choice among overloads is not stable. The result is null when
                // nothing matches or invoke throws.
                if (methods[i].getName().equals(methodName) && SNSClassCaller.takesValues(methods[i], args)) {
                    result = methods[i].invoke(this, args);
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            ie = e;
        } catch (IllegalArgumentException e) {
            ie = e;
        } catch (InvocationTargetException e) {
            ie = e;
        }

        if (SNSConfigManager.DEBUG_MODE && ie != null) {
            ie.printStackTrace();
        }

        return result;
    }
}
