/*
 * Builds libGDX textures from pixmaps or from encoded image bytes, and chooses the texture size
 * and format for downloadable content. setupDlTextureFormat picks one enum strategy from the
 * application type. That strategy reads either the iOS model string or the compressed formats that
 * OpenGL reports. It writes its choice into the static RootStage.textureSize and
 * RootStage.textureFormat fields, and into usePreload on iOS and desktop. These fields are shared
 * global state, and the GL queries need a current GL context.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class TextureManager {

    private TextureManager() {
        //do nothing
    }

    /**
     * The texture gets no mipmaps and keeps the pixmap's format; the pixmap is not disposed and
     * the texture is managed. The caller therefore keeps the pixmap, and updateTexture can later
     * push edits to it.
     */
    public static Texture createTexture(Pixmap pixmap) {
        PixmapTextureData data = new PixmapTextureData(pixmap, pixmap.getFormat(), false, false, true);
        //ここでnewするとManagedリストに登録される
        Texture texture = new Texture(data);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    /**
     * Re-uploads the texture's current pixmap over level 0 from offset 0,0, reusing the existing
     * GPU storage. Unmanaged textures, such as those from loadBytes, are rejected.
     */
    public static void updateTexture(Texture texture) {
        if (!texture.isManaged()) {
            throw new RuntimeException("update");
        }
        Pixmap pixmap = texture.getTextureData().consumePixmap();
        // glTexSubImage2D writes to whichever texture is bound, so bind must come first.
        texture.bind();
        Gdx.gl.glTexSubImage2D(texture.glTarget, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight(), pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
    }

    /**
     * Decodes encoded image bytes into an unmanaged RGBA4444 texture. Null or empty input returns
     * null. Any exception while decoding or uploading is logged at debug level and also returns
     * null, so callers must check the result.
     */
    public static Texture loadBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        } else {
            try {
                Pixmap small = new Pixmap(bytes, 0, bytes.length);
                PixmapTextureData data = new PixmapTextureData(small, Pixmap.Format.RGBA4444, false, true, false);
                final Texture texture = new Texture(data);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return texture;
            } catch (Exception e) {
                Logger.debug("Failed to load Texture from bytes", e);
                return null;
            }
        }
    }

    /**
     * DLコンテンツのテクスチャを設定する
     *
     * @param deviceModel
     */
    public static void setupDlTextureFormat(String deviceModel) {
        // Every application type other than iOS and Android, such as headless or WebGL, uses the
        // DESKTOP rules.
        switch (Gdx.app.getType()) {
            case iOS:
                TextureFormatSetUpper.IOS.setup(deviceModel);
                break;
            case Android:
                TextureFormatSetUpper.ANDROID.setup(deviceModel);
                break;
            default:
                TextureFormatSetUpper.DESKTOP.setup(deviceModel);
        }
    }

    /**
     * IOS and ANDROID pick low (size 3, format 0), middle (2, 2) or high (1, 3). DESKTOP may
     * instead keep an incoming size, paired with format 2.
     */
    enum TextureFormatSetUpper {
        IOS {
            @Override
            public void setup(final String deviceModel) {
                // Example: "iPhone6,1" passes the ETC2 check, but "IPHONE6," appears in the ASTC
                // list, so the model gets middle. A null model fails both checks and gets low.
                boolean use6x6 = canUseAstc6x6WithIosModel(deviceModel);
                boolean isEtc2 = canUseEtc2WithIosModel(deviceModel);
                if (!isEtc2) {
                    RootStage.textureSize = 3; //low
                    RootStage.textureFormat = 0;
                } else {
                    if (!use6x6) {
                        RootStage.textureSize = 2; //middle
                        RootStage.textureFormat = 2;
                    } else {
                        RootStage.textureSize = 1; //high
                        RootStage.textureFormat = 3;
                    }
                }
                //for high texture
                RootStage.usePreload = RootStage.textureSize == 1;
            }
        },

        ANDROID {
            @Override
            public void setup(final String deviceModel) {
                // High needs ETC2, ASTC 6x6 and API level 21 or newer; ETC2 alone gives middle.
                // The model string is not used.
                IntArray formats = listTextureFormat();
                boolean isEtc2 = canUseEtc2(formats); //使用不可の場合は一律　Textures off (LOW)

                if (!isEtc2) {
                    RootStage.textureSize = 3; //low
                    RootStage.textureFormat = 0;

                } else {
                    if (canUseASTC6x6(formats) && isLargeAndroidSpec(deviceModel)) {
                        RootStage.textureSize = 1; //high
                        RootStage.textureFormat = 3;
                    } else {
                        RootStage.textureSize = 2; //middle
                        RootStage.textureFormat = 2;
                    }
                }
            }

            private boolean isLargeAndroidSpec(final String deviceModel) {
                int osApiVersion = Gdx.app.getVersion();
                if (osApiVersion < 21) { //lollipop
                    Logger.debug("OS \u304c\u53e4\u3044\u305f\u3081\u4e2d\u89e3\u50cf\u5ea6:API_LEVEL=" + osApiVersion);
                    return false;
                }
                return true;
            }
        },

        DESKTOP {
            @Override
            public void setup(final String deviceModel) {
                IntArray formats = listTextureFormat();

                if (!DebugLogic.isLocalAsset()) {
                    // The incoming size survives only if it is 1 or 2 and ETC2 is available, and
                    // it is then always paired with format 2; otherwise the result is low.
                    // Example: size 1 with ETC2 stays 1 with format 2 and turns preload on;
                    // without ETC2 it becomes 3 with format 0. With local assets, both fields are
                    // left untouched.
                    int sizeFromServer = RootStage.textureSize;
                    RootStage.textureSize = 3; //low
                    RootStage.textureFormat = 0;

                    if (sizeFromServer < 3 && canUseEtc2(formats)) {
                        RootStage.textureFormat = 2;
                        RootStage.textureSize = sizeFromServer;
                    }
                }
                RootStage.usePreload = RootStage.textureSize == 1;
            }
        };

        static final String IOS_SIMULATOR_MODEL_DETAIL = "x86_64";

        /**
         * Asks the driver for the compressed format count and then for the format list, using GL30
         * when it is present. Each direct, native-order buffer holds 256 ints, since glGetIntegerv
         * writes through a native pointer.
         */
        public static IntArray listTextureFormat() {
            IntArray list = new IntArray();

            IntBuffer countBuffer = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
            if (Gdx.gl30 != null) {
                Gdx.gl30.glGetIntegerv(GL20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, countBuffer);
            } else {
                Gdx.gl.glGetIntegerv(GL20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, countBuffer);
            }

            ((Buffer) countBuffer).position(0);
            // The Buffer cast keeps position() bound to Buffer, so the call runs on runtimes that
            // lack IntBuffer's covariant override.
            final int formatCount = countBuffer.get();

            IntBuffer formatsBuffer = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
            if (Gdx.gl30 != null) {
                Gdx.gl30.glGetIntegerv(GL20.GL_COMPRESSED_TEXTURE_FORMATS, formatsBuffer);
            } else {
                Gdx.gl.glGetIntegerv(GL20.GL_COMPRESSED_TEXTURE_FORMATS, formatsBuffer);
            }
            for (int i = 0; i < formatCount; i++) {
                int format = formatsBuffer.get();
                list.add(format);
                Logger.debug("texture format:" + format);
            }

            return list;
        }

        static boolean canUseEtc2(final IntArray formats) {
            boolean result = formats.contains(GL30.GL_COMPRESSED_RGBA8_ETC2_EAC);
            Logger.debug("can use etc2_eac:" + result);
            return result;
        }

        static boolean canUseASTC6x6(final IntArray formats) {
            //GL_COMPRESSED_RGBA_ASTC_6x6_KHR
            boolean result = formats.contains(37812);
            Logger.debug("can use astc6x6:" + result);
            return result;
        }

        /**
         * Returns false for null, for the debug simulator, or for an upper-cased model that starts
         * with a listed prefix. Any other model, unknown ones included, is assumed capable. The
         * trailing comma stops "IPAD2," from matching "IPAD21,1".
         */
        static boolean canUseAstc6x6WithIosModel(final String deviceModel) {
            if (deviceModel == null) {
                return false;
            }

            if (isIosSimulator(deviceModel)) {
                return false;
            }

            String[] unsupportedDeviceHeadWords = {"IPHONE2,", "IPHONE3,", "IPHONE4,", "IPHONE5,", "IPHONE6,", "IPOD4,", "IPOD5,", "IPAD2,", "IPAD3,", "IPAD4,"};

            String upper = deviceModel.toUpperCase();
            for (int i = 0; i < unsupportedDeviceHeadWords.length; i++) {
                if (upper.startsWith(unsupportedDeviceHeadWords[i])) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Matches only in debug-mode packages, and only on an exact, case-sensitive "x86_64".
         */
        private static boolean isIosSimulator(final String deviceModel) {
            if (deviceModel == null) {
                return false;
            }

            if (!PackageType.isDebugModePackage()) {
                return false;
            }

            return deviceModel.equals(IOS_SIMULATOR_MODEL_DETAIL);
        }

        /**
         * Uses a shorter list than the ASTC check and has no simulator exclusion, so a debug
         * simulator counts as ETC2-capable and gets middle.
         */
        static boolean canUseEtc2WithIosModel(final String deviceModel) {
            if (deviceModel == null) {
                return false;
            }

            String[] unsupportedDeviceHeadWords = {"IPHONE2,", "IPHONE3,", "IPHONE4,", "IPHONE5,", "IPOD4,", "IPOD5,", "IPAD2,", "IPAD3,"};

            String upper = deviceModel.toUpperCase();

            for (int i = 0; i < unsupportedDeviceHeadWords.length; i++) {
                if (upper.startsWith(unsupportedDeviceHeadWords[i])) {
                    return false;
                }
            }

            return true;
        }

        abstract public void setup(final String deviceModel);
    }
}
