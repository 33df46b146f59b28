package com.quatera.moo.component.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Holds the shared shaders. The single-color shader paints every drawn texel in the batch color,
 * keeping only the texture's alpha, so a region becomes a flat silhouette of that color.
 */
public class ShaderProgramHolder {
	private static ShaderProgram singleColorShader;

	private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "  v_color.a = v_color.a * (255.0/254.0);\n"
			+ "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";

	private static final String FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = vec4(v_color.rgb, v_color.a * texture2D(u_texture, v_texCoords).a);\n"
			+ "}\n";

	private ShaderProgramHolder() {
	}

	/**
	 * Built on first use and shared until dispose().
	 */
	public static ShaderProgram getSingleColorShader() {
		if (singleColorShader == null) {
			final ShaderProgram shader = new ShaderProgram(VERTEX, FRAGMENT);
			if (!shader.isCompiled()) {
				throw new GdxRuntimeException("single color shader: " + shader.getLog());
			}
			singleColorShader = shader;
		}
		return singleColorShader;
	}

	public static void dispose() {
		if (singleColorShader != null) {
			singleColorShader.dispose();
			singleColorShader = null;
		}
	}
}
