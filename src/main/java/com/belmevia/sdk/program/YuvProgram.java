/*
 * Shader program that looks up the sampler uniform locations for the Y, U and V planes once the GL
 * program is ready, and keeps them for getUniforms.
 */
package com.belmevia.sdk.program;

import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.internal.opengl.egl.GlUtil;
import com.belmevia.sdk.video.gl.YuvTextureHandle;

public class YuvProgram extends GlAttribProgram {

    YuvTextureHandle uniforms;
    public YuvProgram(String vertex, String fragment) {
        super(vertex, fragment);
    }

    @Override
    protected void onProgramReady() {
        int program = getHandle();

        // The same handle object is kept on later calls, so a reference obtained from getUniforms
        // sees the updated locations.
        if(uniforms == null)
            uniforms = new YuvTextureHandle();

        // glGetUniformLocation returns -1 when the name is not an active uniform of the program.
        uniforms.y = GLES20.glGetUniformLocation(program, "videoTex_y");
        GlUtil.checkGlError("glGetUniformLocation");

        uniforms.u = GLES20.glGetUniformLocation(program, "videoTex_u");
        GlUtil.checkGlError("glGetUniformLocation");

        uniforms.v = GLES20.glGetUniformLocation(program, "videoTex_v");
        GlUtil.checkGlError("glGetUniformLocation");

        Ln.d("c2app", "YuvProgram.initUniforms() - program: %d, handle: %s", program, uniforms);
    } // onProgramReady()

    public YuvTextureHandle getUniforms() {
        return uniforms;
    } // getUniforms()

} // class YuvProgram
