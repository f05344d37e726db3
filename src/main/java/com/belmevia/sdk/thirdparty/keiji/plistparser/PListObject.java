package com.belmevia.sdk.thirdparty.keiji.plistparser;

/** A value of an XML property list. */
public abstract class PListObject {
}
