/*
 * Stand-in of the host platform for running the plug-ins here: calls a service of another app.
 * The services are the stand-ins in kd.bos.host.service, found by their name; an unknown service
 * or method throws.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        try {
            Class<?> type = Class.forName("kd.bos.host.service." + service);
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("unknown service " + cloud + "." + app + "." + service + ": " + e);
        }
        throw new KDBizException("unknown service method " + service + "." + method);
    }
}
