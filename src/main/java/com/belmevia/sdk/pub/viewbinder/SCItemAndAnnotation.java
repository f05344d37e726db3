/*
 * Pairs a reflected member (a Field or Method) with the binding annotation found on it, so the
 * binder can read the annotation's resource id or name when it attaches that member.
 */
package com.belmevia.sdk.pub.viewbinder;

import java.lang.annotation.Annotation;

class SCItemAndAnnotation<T> {
    public T item;
    public Annotation annotation;

    public SCItemAndAnnotation(T item, Annotation annotation){
        this.item = item;
        this.annotation = annotation;
    }
}
