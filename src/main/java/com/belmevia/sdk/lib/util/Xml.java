/*
 * Reads and writes objects as XML through one shared Simple XML Persister; every method is
 * synchronized on the Xml class. Empty input, a null object and any failure all return null, so a
 * null result does not show which case occurred.
 */
package com.belmevia.sdk.lib.util;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Xml {
	
	public static final Serializer __serializer = new Persister();

	public synchronized static <T> T read(Class<T> clazz,String data) {
		if(StringUtil2.isEmpty(data))
			return null;
		try {
			// false selects non-strict reading, so elements and attributes with no matching field
			// are skipped instead of failing the read.
			return __serializer.read(clazz, data,false);
		}
		catch(Exception ex) {
			Ln.e("sc_xml", "Xml::read - " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	public synchronized static <T>  T read(T instance,String data) {
		if(StringUtil2.isEmpty(data))
			return null;
		try {
			return __serializer.read(instance, data,false);
		}
		catch(Exception ex) {
			Ln.e("sc_xml", "Xml::read - " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	public synchronized static String write(Object object) {
		if(object == null)
			return null;
		StringWriter writer = new StringWriter();
		try {
			__serializer.write(object, writer);
			return writer.toString();
		}
		catch(Exception ex) {
			Ln.e("sc_xml", "Xml::write - " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}


}
