package com.belmevia.sdk.pub.db.util.core

/** Content paths of an entity, read by AbstractContentProvider at run time. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class UriPaths(val value: Array<String>)
