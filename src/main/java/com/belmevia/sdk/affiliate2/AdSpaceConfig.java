/*
 * Holds one AdSpace XML element read by Simple XML, carrying its type, name, handler, display
 * flags and rates; only the name and type are exposed.
 */
package com.belmevia.sdk.affiliate2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name ="AdSpace", strict = false)
public class AdSpaceConfig {

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Attribute(name ="Type", required = false)
    private String _type;
    @Attribute(name ="Name", required = false)
    private String _name;
    @Attribute(name ="Handler", required = false)
    private String _handler;
    /**
     * Every attribute is optional, so an absent Show or ShowOnFirstEvent stays false and an absent
     * RefreshRate or EventRate stays 0, the Java field defaults.
     */
    @Attribute(name ="Show", required = false)
    private boolean _show;
    @Attribute(name ="ShowOnFirstEvent", required = false)
    private boolean _showFristEvent;
    @Attribute(name ="RefreshRate", required = false)
    private int _refreshRate;
    @Attribute(name ="EventRate", required = false)
    private int _eventRate;


    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public AdSpaceConfig() {}

    /**
     * Returns null when the element had no Name attribute; getType behaves the same way for a
     * missing Type attribute.
     */
    public String getName() {
        return this._name;
    }

    public String getType() {
        return this._type;
    }


}
