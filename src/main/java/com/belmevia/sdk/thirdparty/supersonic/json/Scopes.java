package com.belmevia.sdk.thirdparty.supersonic.json;

/** An entry of an offer's "scopes" list; the client reads none of its fields. */
public class Scopes {
}
