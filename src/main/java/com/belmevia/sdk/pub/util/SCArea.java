package com.belmevia.sdk.pub.util;

import com.belmevia.sdk.lib.util.device.ByteConverter;
import com.belmevia.sdk.lib.util.device.StreamUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.phone.number.country.NumberType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Simple area code class.
 *
 */
public class SCArea
        implements Comparable<SCArea>, Serializable {

    /**
     * One-letter XML attribute names that create() reads: name, type, code and dialing length.
     */
    private static final String __attrName = "N";
    private static final String __attrType = "T";
    private static final String __attrCode = "C";
    private static final String __attrLength = "L";

    /**
     * The area code.
     */
    private int _code;
    /**
     * The area name;
     */
    private String _name;
    /**
     * The area type.
     */
    private byte _type;
    /**
     * The dialing length (if known yet).
     */
    private transient byte _length;

    /**
     * Creates a new instance without any settings.
     */
    public SCArea() {
    }

    /**
     * Creates a new area.
     *
     * @param name
     * @param code
     * @param type
     * @param length
     */
    public SCArea(String name, int code, NumberType type, byte length) {
        setName(name);
        setCode(code);
        setType(type);
        setLength(length);
    }

    /**
     * Creates a new area instance from the specified XML Element.
     *
     * @param areaElement
     * @return The new area instance.
     */
    public static SCArea create(Element areaElement) {
        // A null element gives null rather than an exception.
        if (areaElement == null) {
            return null;
        }
        try {
            final String name = areaElement.getAttribute(__attrName);
            final String type = areaElement.getAttribute(__attrType);
            final String code = areaElement.getAttribute(__attrCode);
            final String length = areaElement.getAttribute(__attrLength);
            // DOM getAttribute returns an empty string for a missing attribute, so all four
            // attributes are required and a missing one yields null.
            if (StringUtil2.isEmpty(name) || StringUtil2.isEmpty(type)
                    || StringUtil2.isEmpty(code) || StringUtil2.isEmpty(length)) {
                return null;
            }
            // Parse errors such as a non-numeric code, or a length outside -128..127, are caught
            // below and also yield null.
            final NumberType nt = NumberType.fromLabel(type);
            final int c = Integer.parseInt(code);
            final byte l = Byte.parseByte(length);
            return new SCArea(name, c, nt, l);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the layout written by toByteArray(): the name, a 4-byte code, then one byte with the
     * type in the high nibble and the length in the low nibble. An empty name returns null, which
     * ends the area loop in SCCountry.desirialize().
     */
    public static SCArea deserialize(InputStream in) {
        try {
            final String string = StreamUtils.readUtf8String(in);
            if (StringUtil2.isEmpty(string)) {
                return null;
            }
            final int code = StreamUtils.readInt32(in);
            // If the stream has ended before this byte, it reads as 0, giving type code 0 and
            // length 0.
            final byte num = deserializeTypeAndLength(in);
            // For example, a packed byte 0x35 gives type code 3 and length 5. Each nibble is 4
            // bits, so type and length only come back unchanged in the range 0 to 15.
            final byte type = ByteConverter.highNibble(num);
            final byte length = ByteConverter.lowNibble(num);
            final NumberType numType = NumberType.fromCode(type);
            return new SCArea(string, code, numType, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Incomplete area record", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the code decides equality; name, type and length are ignored. A null argument fails
        // the instanceof test and returns false.
        if (!(o instanceof SCArea))
            return false;
        final SCArea area = (SCArea) o;
        return area.getCode() == _code;
    }

    /**
     * Gets the area code.
     *
     * @return
     */
    public int getCode() {
        return _code;
    }

    /**
     * Gets the dialing length (if known yet).
     *
     * @return The dialing length.
     */
    public byte getLength() {
        return _length;
    }

    /**
     * Gets the area name.
     *
     * @return
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets the area's number type.
     *
     * @return The number type.
     */
    public NumberType getType() {
        // The type is held as its byte code and converted back on each call.
        return NumberType.fromCode(_type);
    }

    /**
     * Sets the area code.
     *
     * @param code
     */
    public void setCode(int code) {
        _code = code;
    }

    /**
     * Sets the area dialing length.
     *
     * @param length
     */
    public void setLength(byte length) {
        _length = length;
    }

    /**
     * Sets the area name.
     *
     * @param name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Sets the number type.
     *
     * @param type
     */
    public void setType(NumberType type) {
        // The type must not be null, since its code is read straight away.
        _type = type.getCode();
    }

    /**
     * Layout: name bytes, a 0 terminator, 4 code bytes, one packed type/length byte. For example,
     * the name "Ab" gives 2 + 1 + 4 + 1 = 8 bytes. The transient length is left out of Java
     * serialization but is written here.
     */
    public byte[] toByteArray() {
        final byte[] nameArray = _name.getBytes();
        final byte[] codeArray = ByteConverter.intToBytes(_code);
        final byte[] typeLengthArray = new byte[1];
        final int arraylen = nameArray.length + 1 + 4 + typeLengthArray.length;
        final byte[] outArray = new byte[arraylen];
        // name
        System.arraycopy(nameArray, 0, outArray, 0, nameArray.length);
        outArray[nameArray.length] = 0;  // null terminated value.
        // code
        System.arraycopy(codeArray, 0, outArray, nameArray.length + 1, codeArray.length);
        // type / length
        typeLengthArray[0] = ByteConverter.packNibbles(_type, _length);
        // The packed type/length byte is always the last byte.
        outArray[outArray.length - 1] = typeLengthArray[0];
        return outArray;
    }

    @Override
    public String toString() {
        return _name + " (" + _code + ")";
    }

    /**
     * Compares 2 SCAreas by their codes.
     */
    @Override
    public int compareTo(SCArea another) {
        // Orders areas by ascending code.
        return _code - another.getCode();
    }

    /**
     * Returns 0 instead of throwing when the stream has ended.
     */
    private static byte deserializeTypeAndLength(InputStream in) throws IOException {
        final byte[] buf = new byte[1];
        if (StreamUtils.readFully(in, buf, 1) < 0)
            return 0;
        return buf[0];
    }

}
