/*
 * Stores, loads and deletes RSA key pairs, one file per alias, in a c2keys folder under the app's
 * files directory. Each file holds the public key's X.509 encoding and then the private key's
 * PKCS#8 encoding, each after its length as a four-byte int. loadUserKey reads them back in that
 * order and rebuilds the pair with an RSA KeyFactory. All three methods synchronize on the shared
 * instance, so a store and a load of one alias don't interleave.
 */
package com.belmevia.lib.security;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** Keeps the users' RSA key pairs in the app's private files, one file per alias. */
public class C2Keystore {
	private static final C2Keystore instance = new C2Keystore();

	public static C2Keystore instance() {
		return instance;
	}

	private File keyFile(Context context, String alias) {
		File dir = new File(context.getFilesDir(), "c2keys");
		dir.mkdirs();
		// The hex hash-code prefix separates most aliases whose cleaned names coincide, such as "a
		// b" and "a_b".
		return new File(dir, Integer.toHexString(alias.hashCode()) + "_" + alias.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public synchronized void storeUserKey(Context context, KeyPair kp, String alias) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(keyFile(context, alias)))) {
			byte[] pub = kp.getPublic().getEncoded();
			byte[] priv = kp.getPrivate().getEncoded();
			out.writeInt(pub.length);
			out.write(pub);
			out.writeInt(priv.length);
			out.write(priv);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to store key " + alias, e);
		}
	}

	/** The stored key pair, or null when there is none or it can't be read. */
	public synchronized KeyPair loadUserKey(Context context, String alias) {
		File file = keyFile(context, alias);
		if (!file.exists()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Each length is read first so that each encoding can be read back exactly; a
			// truncated file throws and yields null.
			byte[] pub = new byte[in.readInt()];
			in.readFully(pub);
			byte[] priv = new byte[in.readInt()];
			in.readFully(priv);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return new KeyPair(kf.generatePublic(new X509EncodedKeySpec(pub)), kf.generatePrivate(new PKCS8EncodedKeySpec(priv)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean removeUserKey(Context context, String alias) {
		return keyFile(context, alias).delete();
	}
}
