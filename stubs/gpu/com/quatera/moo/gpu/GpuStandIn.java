/*
 * Stand-in for the device's GPU driver (test class path only): a GL20 that draws nothing,
 * hands out object ids counting up from 1 and reports that shaders compile and link, and the
 * GL10 handed to the renderer callbacks. It renders nothing and computes nothing for the game.
 */
package com.quatera.moo.gpu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GpuStandIn {
    private static final AtomicInteger ids = new AtomicInteger();

    public static final GL20 GL20 = (GL20) Proxy.newProxyInstance(GpuStandIn.class.getClassLoader(),
            new Class<?>[]{GL20.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glCreateShader") || name.equals("glCreateProgram")
                        || (name.startsWith("glGen") && method.getReturnType() == int.class)) {
                    return ids.incrementAndGet();
                }
                if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                    IntBuffer buffer = (IntBuffer) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        buffer.put(buffer.position() + i, ids.incrementAndGet());
                    }
                    return null;
                }
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                        && ((Integer) args[1] == com.badlogic.gdx.graphics.GL20.GL_COMPILE_STATUS
                        || (Integer) args[1] == com.badlogic.gdx.graphics.GL20.GL_LINK_STATUS)) {
                    IntBuffer buffer = (IntBuffer) args[2];
                    buffer.put(buffer.position(), 1);
                    return null;
                }
                if (name.equals("glCheckFramebufferStatus")) {
                    return com.badlogic.gdx.graphics.GL20.GL_FRAMEBUFFER_COMPLETE;
                }
                return defaultValue(method.getReturnType(), name);
            });

    public static final GL10 GL10 = (GL10) Proxy.newProxyInstance(GpuStandIn.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> defaultValue(method.getReturnType(), method.getName()));

    private static Object defaultValue(Class<?> type, String name) {
        if (type == String.class) {
            return name.equals("glGetString") ? "OpenGL ES 2.0 stand-in" : "";
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    private GpuStandIn() {
    }

    /** Gives libGDX the stand-in GL and runs the renderer callbacks that a surface would: create() and resize(). */
    public static AndroidGraphics surface(int width, int height) {
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(GL20);
        graphics.onSurfaceCreated(GL10, null);
        graphics.onSurfaceChanged(GL10, width, height);
        return graphics;
    }
}
