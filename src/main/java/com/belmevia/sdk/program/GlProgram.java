/*
 * Creates one GL shader program from vertex and fragment source at construction and makes it
 * current on use. Both need a GL context current on the calling thread.
 */
package com.belmevia.sdk.program;

import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.internal.opengl.egl.GlUtil;

public class GlProgram {
    private final int handle;

    public GlProgram(String vShader, String fShader) {
        this.handle = GlUtil.createProgram(vShader, fShader);
        Ln.d("c2app", "GlBaseProgram.GlBaseProgram() - vShader:\n%s\n\nfShader:\n%s\n\nprogram: %d", vShader, fShader, handle);
    }

    public int getHandle() {
        return handle;
    }

    public void use() {
        GLES20.glUseProgram(this.handle);
        GlUtil.checkGlError("glUseProgram");
    }
}
