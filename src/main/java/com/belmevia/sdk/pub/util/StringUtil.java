/*
 * Concatenates strings, with a main method that prints a sample.
 */
package com.belmevia.sdk.pub.util;

public class StringUtil {
    /*= ============================================================================ =*/
    /*=                             PUBLIC METHODS SECTION                          =*/
    /*= ============================================================================ =*/


    static public String buildStr(String... params){
		// Appends each argument in order. No arguments gives "", and a null element is appended as
		// the text "null".
		StringBuilder builder = new StringBuilder();
		for (String string : params) {
			builder.append(string);
		}
		return builder.toString();
	}

    public static void main(String [] args){
        System.out.println("String: " + StringUtil.buildStr("Dies ", "ist ", "ein ","Test "));
    }
}
