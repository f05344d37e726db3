/*
 * Compiles OpenGL ES 2.0 shader sources and links a vertex and a fragment shader into a program.
 * Any failure returns 0, which GL never uses as an object name. Compile and link errors are logged
 * under the ESShader tag. Both methods make GL calls, so a GL context must be current on the
 * calling thread.
 */
package com.belmevia.sdk.lib.util.shader;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {
	/**
	 * Returns 0 when creation or compilation fails, so callers need only test for 0; a failed
	 * shader is deleted before returning.
	 */
	public static int compileShader(int shaderType, String shaderSource){
	    int shader;
	    int[] compiled = new int[1];

	    shader = GLES20.glCreateShader(shaderType);
	    if (shader == 0 ) {
	      return 0;
	    }

	    GLES20.glShaderSource(shader, shaderSource);
	    GLES20.glCompileShader(shader);
	    // The driver writes GL_TRUE or GL_FALSE into compiled[0].
	    GLES20.glGetShaderiv (shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
	    if (compiled[0] == 0) { //If the shader doesn't compile log for the issue
	      Log.e("ESShader", GLES20.glGetShaderInfoLog(shader));
	      GLES20.glDeleteShader(shader); //Clean up properly
	      return 0;
	    }
	    return shader;
	  }

	public static int linkProgram(String vertexShaderSource, String fragmentShaderSource){
		
		int programObject, vertexShader, fragmentShader;

		int[] linkStatus = new int[1];

		vertexShader = compileShader( GLES20.GL_VERTEX_SHADER, vertexShaderSource );
		// No GL object exists yet at this point, so there is nothing to release.
		if ( vertexShader == 0 ) return 0;

		fragmentShader = compileShader( GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource );
		// The vertex shader already exists here and is deleted before giving up.
		if ( fragmentShader == 0 ) {
		GLES20.glDeleteShader( vertexShader );
		return 0;
		}

		 // Create the program object
		programObject = GLES20.glCreateProgram();
		 if ( programObject == 0 ) return 0;

		 GLES20.glAttachShader ( programObject, vertexShader );
		 GLES20.glAttachShader ( programObject, fragmentShader );

		 // Link the program
		 GLES20.glLinkProgram( programObject );

		 GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linkStatus, 0 );
		 if ( linkStatus[0] == 0 ) {
			 Log.e("ESShader", "Error linking program:");
			 Log.e("ESShader", GLES20.glGetProgramInfoLog(programObject));
			 GLES20.glDeleteProgram( programObject );
			 GLES20.glDeleteShader( vertexShader );
			 GLES20.glDeleteShader( fragmentShader );
		     return 0;
		 }

		 // After a successful link, deleting only flags the shaders; GL keeps them while they stay
		 // attached to the program and frees them with it.
		 GLES20.glDeleteShader( vertexShader );
		 GLES20.glDeleteShader( fragmentShader );
		 return programObject;

	}
}
