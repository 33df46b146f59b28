/*
 * Stand-in for the device's EGL driver (test class path only): this machine has no GPU, and
 * Robolectric does not instrument javax.* classes, so the platform's EGLContext.getEGL() cannot
 * run. The EGL10 it hands out answers yes to everything, reports one config and no error;
 * it renders nothing and computes nothing for the game.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "eglChooseConfig":
                        if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() {
                            };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = attribute((Integer) args[2]);
                        return true;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "EGL stand-in";
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    private static int attribute(int name) {
        switch (name) {
            case EGL10.EGL_RED_SIZE:
            case EGL10.EGL_GREEN_SIZE:
            case EGL10.EGL_BLUE_SIZE:
            case EGL10.EGL_ALPHA_SIZE:
                return 8;
            default:
                return 0;
        }
    }

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
