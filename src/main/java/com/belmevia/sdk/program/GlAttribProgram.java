/*
 * Extends the compiled shader program with the two vertex attributes a textured quad needs. Both
 * are looked up once by name, and the methods switch them on or off together around a draw.
 */
package com.belmevia.sdk.program;

import android.opengl.GLES20;

import com.belmevia.sdk.internal.opengl.egl.GlUtil;

public abstract class GlAttribProgram extends GlProgram{
    private final int positionLocation;
    private final int texCoordLocation;

    public GlAttribProgram(String vShader, String fShader) {
        this(vShader, fShader, "a_position", "a_texCoord");
    }

    public void disableAttribs() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GlUtil.checkGlError("glDisableVertexAttribArray");

        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GlUtil.checkGlError("glDisableVertexAttribArray");
    }

    public void enableAttribs() {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
    }


    public int getPositionLocation() {
        return positionLocation;
    }

    public int getTexCoordLocation() {
        return texCoordLocation;
    }

    /**
     * Looks up both attribute locations after the superclass has created the program, then calls
     * onProgramReady. That hook runs inside this constructor before any subclass field
     * initialisers, so subclass fields still hold their defaults there. A name that is not an
     * active attribute gives -1.
     */
    public GlAttribProgram(String vShader, String fShader, String position, String texCoord) {
        super(vShader, fShader);
        final int program = getHandle();
        this.positionLocation = GLES20.glGetAttribLocation(program, position);
        GlUtil.checkGlError("glGetAttribLocation");
        this.texCoordLocation = GLES20.glGetAttribLocation(program, texCoord);
        GlUtil.checkGlError("glGetAttribLocation");

        onProgramReady();
    }

    protected abstract void onProgramReady();
}
