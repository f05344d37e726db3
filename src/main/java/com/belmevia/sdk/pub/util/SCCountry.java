/*
 * Represents a country code with a name, an optional two-letter ISO code and a map of SCArea
 * entries keyed by area code. Instances come from an XML element (areas from its child elements
 * via SCArea.create), from a CountryRegistry lookup, or from a stream through desirialize, which
 * reads a name, a 32-bit code, then SCArea records until one comes back null. toByteArray writes
 * the name, a zero byte, the code bytes and each area's bytes in ascending code order. Static
 * state coordinates deserialization: a mutex lets one run at a time, a flag reports whether one is
 * running, and stopDeserialization can end it early and have a listener object notified when it
 * finishes.
 */
package com.belmevia.sdk.pub.util;

import android.content.Context;

import com.belmevia.sdk.lib.util.device.ByteConverter;
import com.belmevia.sdk.lib.util.device.StreamUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.phone.number.country.CountryRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple country code class.
 *
 */
public class SCCountry
        implements Serializable, Comparable<SCCountry> {
    /**
     * Attribute names read from the country element: the country name and its numeric code.
     */
    private static final String __attrName = "N";
    private static final String __attrCode = "C";

    /**
     * Held for the whole of each desirialize call, so a second caller waits until the first
     * finishes.
     */
    private static final Object __serializationMutex = new Object();

    /**
     * Set on entry to desirialize and cleared in its finally block; read by
     * isDeserializationRunning.
     */
    private static boolean __isDeserializationRunning = false;
    /**
     * Checked before each area is added; when set, desirialize stops reading and returns null.
     * Each desirialize call resets it to false before reading.
     */
    private static boolean __stopDesrialization = false;
    /**
     * Object whose waiters are woken with notifyAll when a desirialize call ends; set by
     * stopDeserialization and not cleared afterwards, so later calls notify it as well.
     */
    private static Object __stopMutex = null;

    /**
     * Code of the last country whose header was read, -1 until the first one; it is set even when
     * that call is later stopped or fails.
     */
    private static int __lastDeserialization = -1;

    /**
     * The country code itself.
     */
    private int _code;

    /**
     * Null when the instance is built by the two-argument constructor or by create.
     */
    private String _iso2;
    /**
     * The country name;
     */
    private String _name;
    /**
     * The country's areas.
     */
    final private Map<Integer, SCArea> _areas;

    /**
     * Creates a new instance without any settings.
     */
    public SCCountry() {
        // The TreeMap keeps areas ordered by code, so getAreas, getSortedAreas and toByteArray see
        // them in ascending code order.
        _areas = Collections.synchronizedMap(new TreeMap<Integer, SCArea>());
    }

    /**
     * Creates the country code object.
     *
     * @param name The country's name.
     * @param code The country code.
     */
    public SCCountry(String name, int code) {
        this(name, code, null);
    }

    public SCCountry(String name, int code, String iso2) {
        _areas = Collections.synchronizedMap(new TreeMap<Integer, SCArea>());
        _name = name;
        _code = code;
        _iso2 = iso2;
    }

    /**
     * Creates a new country code instance from the specified country element.
     *
     * @param countryElement
     * @return
     */
    public static SCCountry create(Element countryElement) {
        // Any exception, such as a null element or a missing or non-numeric code attribute
        // (getAttribute then yields text that parseInt rejects), is printed and turns into a null
        // result.
        try {
            final String name = countryElement.getAttribute(__attrName);
            final String code = countryElement.getAttribute(__attrCode);
            final SCCountry country = new SCCountry(name, Integer.parseInt(code));
            final NodeList childNodes = countryElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final Node child = childNodes.item(i);
                // Only element children are parsed, so whitespace text and comment nodes are
                // skipped; children that SCArea.create rejects come back null and are dropped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    final Element e = (Element) child;
                    final SCArea area = SCArea.create(e);
                    if (area != null) {
                        country.addArea(area);
                    }
                }
            }
            return country;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The lookup itself is done by the CountryRegistry singleton with the given context.
     */
    public static SCCountry createByIso2(Context context, String iso2) {
        return CountryRegistry.getInstance().findByIso2(context, iso2);
    }

    public static SCCountry createByName(Context context, String name) {
        return CountryRegistry.getInstance().findByName(context, name);
    }

    public static SCCountry desirialize(InputStream in) {
        synchronized (__serializationMutex) {
            __isDeserializationRunning = true;
            try {
                // Cleared inside the lock, so a stop requested before this call reached this line
                // does not affect it.
                __stopDesrialization = false;
                final String string = StreamUtils.readUtf8String(in);
                // An empty name ends reading with null before any code is consumed.
                if (StringUtil2.isEmpty(string)) {
                    return null;
                }
                final int code = StreamUtils.readInt32(in);
                __lastDeserialization = code;
                final SCCountry country = new SCCountry(string, code);

                // SCArea.deserialize returns null on an empty name, which ends the loop; it throws
                // a RuntimeException on a read failure, which is not caught here and leaves after
                // the finally block runs.
                SCArea area = SCArea.deserialize(in);
                boolean stopped;
                // The flag is captured on every pass, so a stop seen after some areas were read
                // still makes the whole result null.
                while (!(stopped = __stopDesrialization) && area != null) {
                    if (!isJunkArea(area)) {
                        country.addArea(area);
                    }
                    area = SCArea.deserialize(in);
                }
                return stopped ? null : country;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                __isDeserializationRunning = false;
                // Copied to a local so the same object is tested and locked even if
                // stopDeserialization replaces the field meanwhile.
                final Object stopMutex = __stopMutex;
                if (stopMutex != null) {
                    synchronized (stopMutex) {
                        stopMutex.notifyAll();
                    }
                }
            }
            return null;
        }
    }

    public static int getLastDesrialization() {
        return __lastDeserialization;
    }

    public static boolean isDeserializationRunning() {
        return __isDeserializationRunning;
    }

    /**
     * Null areas, areas with a null name and areas whose name is exactly "3" are not added.
     */
    private static boolean isJunkArea(SCArea area) {
        if (area == null || area.getName() == null)
            return true;
        if (area.getName().equals("3"))
            return true;
        return false;
    }

    /**
     * Does not take the serialization mutex, so it can act while desirialize holds it; the running
     * loop sees the flag before its next area. If nothing is running, the next desirialize resets
     * the flag.
     */
    public static void stopDeserialization(Object listener) {
        __stopDesrialization = true;
        __stopMutex = listener;
    }

    /**
     * Adds the specified area.
     *
     * @param area
     */
    public synchronized void addArea(SCArea area) {
        // Keyed by area code, so adding a second area with the same code replaces the first.
        final Integer key = area.getCode();
        _areas.put(key, area);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SCCountry))
            return false;
        final SCCountry c = (SCCountry) o;
        // Equality needs both the code and the name to match; the ISO code and the areas are
        // ignored.
        return c.getCode() == _code && c.getName().equals(_name);
    }

    /**
     * Gets the country area with the specified code.
     *
     * @param code The proposed code.
     * @return The area with that code or null
     */
    public SCArea getArea(int code) {
        final Integer key = code;
        return _areas.get(key);
    }

    /**
     * Gets the country's areas.
     *
     * @return
     */
    synchronized public Collection<SCArea> getAreas() {
        // Returns the map's live values view in ascending code order; areas added later show up in
        // it.
        return _areas.values();
    }

    /**
     * Gets the country code.
     *
     * @return
     */
    public int getCode() {
        return _code;
    }

    public String getIso2() {
        return _iso2;
    }

    /**
     * Gets the country name.
     *
     * @return
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets a sorted collection of areas.
     *
     * @return
     */
    public synchronized SCArea[] getSortedAreas() {
        final Collection<SCArea> areas = getAreas();
        final SCArea[] areasArray = new SCArea[areas.size()];
        areas.toArray(areasArray);
        // Orders by name, then by code for equal names: two areas named "North" with codes 217 and
        // 413 give 217 - 413 < 0, so 217 comes first.
        Arrays.sort(areasArray, new Comparator<SCArea>() {

            @Override
            public int compare(SCArea left, SCArea right) {
                final int res = left.getName().compareTo(right.getName());
                return res == 0 ? left.getCode() - right.getCode() : res;
            }
        });
        return areasArray;
    }

    /**
     * Sets the country code.
     *
     * @param code
     */
    public void setCode(int code) {
        _code = code;
    }

    public void setIso2(String iso2) {
        _iso2 = iso2;
    }

    /**
     * Sets the country name.
     *
     * @param name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * For a name "AB" and two areas with one-character names this yields 2 + 1 + 4 = 7 header
     * bytes plus 2 × 7 area bytes, 21 in all; the name uses the platform default charset.
     */
    public byte[] toByteArray() {
        final ArrayList<byte[]> areas = new ArrayList<byte[]>();
        int areasCount = 0;
        for (SCArea area : getAreas()) {
            final byte[] areaArray = area.toByteArray();
            areas.add(areaArray);
            areasCount += areaArray.length;
        }

        final byte[] nameArray = _name.getBytes();
        final byte[] codeArray = ByteConverter.intToBytes(_code);

        final int arrayLen = nameArray.length + 1 + 4 + areasCount;
        final byte[] outArray = new byte[arrayLen];
        // Starts just past the name and its zero byte, then is moved past the four code bytes
        // before the areas are appended.
        int index = nameArray.length + 1;
        // name
        System.arraycopy(nameArray, 0, outArray, 0, nameArray.length);
        outArray[nameArray.length] = 0; // null terminated value.

        // code
        System.arraycopy(codeArray, 0, outArray, nameArray.length + 1, codeArray.length);
        index += codeArray.length;
        for (byte[] area : areas) {
            System.arraycopy(area, 0, outArray, index, area.length);
            index += area.length;
        }
        return outArray;
    }

    @Override
    public String toString() {
        // For code 49 this gives "Name (+49)".
        return _name + " (+" + _code + ")";
    }

    public String toString(boolean showCode) {
        if (showCode) {
            return toString();
        } else {
            // Needs a non-null ISO code; it is upper-cased with the default locale, giving for
            // example "Name (DE)".
            return _name + " (" + _iso2.toUpperCase(Locale.getDefault()) + ")";
        }
    }

    @Override
    public int compareTo(SCCountry countryCode) {
        // A non-null country sorts before null.
        if (countryCode == null) {
            return -1;
        }
        Collator collator = Collator.getInstance(Locale.getDefault());
        // At secondary strength accent differences count but case differences do not, so "a" and
        // "A" compare equal.
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(_name, countryCode._name);
    }
}
