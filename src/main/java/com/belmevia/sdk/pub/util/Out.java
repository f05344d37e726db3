/*
 * Mutable single-value holder letting a callee hand a result back to its caller; set ignores a
 * null holder.
 */
package com.belmevia.sdk.pub.util;

public class Out<T>{
    public T value;

    public static <T> void set(Out<T> out, T value){
        if(out != null){
            out.value = value;
        }
    }

    public Out(T value){
        this.value = value;
    }

    public Out(){

    }

    @Override
    public String toString() {
        return "Out{" +
                "value=" + value +
                '}';
    }
}
