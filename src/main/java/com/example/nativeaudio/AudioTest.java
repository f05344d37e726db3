/*
 * Declares an empty class with no fields or methods.
 */
package com.example.nativeaudio;

public class AudioTest {

}
