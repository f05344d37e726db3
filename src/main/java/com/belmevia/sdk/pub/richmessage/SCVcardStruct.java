package com.belmevia.sdk.pub.richmessage;

import com.belmevia.sdk.pub.storage.SCContentLoader;
import com.belmevia.sdk.pub.util.Out;

import java.io.File;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * The name shown for a shared contact. The argument is either the media key of a vCard file that
 * is stored locally or the vCard text itself; the parsed card goes to out.
 */
public class SCVcardStruct {
	public final String name;

	private SCVcardStruct(String name) {
		this.name = name;
	}

	public static SCVcardStruct create(String keyOrText, Out<VCard> out) {
		if(keyOrText == null)
			return null;
		VCard vcard = null;
		try {
			File file = SCContentLoader.Companion.instance().localFileForMediaKey(keyOrText);
			vcard = file != null && file.exists() ? Ezvcard.parse(file).first() : Ezvcard.parse(keyOrText).first();
		} catch(Exception e) {
			e.printStackTrace();
		}
		Out.set(out, vcard);
		String name = vcard != null && vcard.getFormattedName() != null ? vcard.getFormattedName().getValue() : null;
		return new SCVcardStruct(name);
	}
}
