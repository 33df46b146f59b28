package com.quatera.moo;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * Gdx.files for plain JUnit tests: internal files are read from a test folder, as the game reads
 * its assets folder.
 */
public final class InternalFiles {
    private InternalFiles() {
    }

    /** Sets Gdx.files so that Gdx.files.internal(path) is root/path. */
    public static void install(final File root) {
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("internal")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return new FileHandle(new File(root, (String) args[0]));
                });
    }

    /** Writes text to root/path. */
    public static void write(File root, String path, String text) {
        new FileHandle(new File(root, path)).writeString(text, false, StandardCharsets.UTF_8.name());
    }
}
