package com.belmevia.sdk.thirdparty.supersonic.json;

/** An entry of an offer's "creatives" list; the client reads none of its fields. */
public class Creatives {
}
