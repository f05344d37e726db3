/*
 * Holds a name and a string-to-string parameter map as an event payload, with getters, setters and
 * a toString for logging.
 */
package com.belmevia.sdk.pub.eventbus.events.pub;

import java.util.Map;

public class SCFlurryEvent {
    // ==========================================================================
    // Fields
    // ==========================================================================
    private String _name;
    private Map<String, String> _params;


    // ==========================================================================
    // Constructors
    // ==========================================================================
    public SCFlurryEvent(String name, Map<String, String> params)
    {
        _name = name;
        // Keeps the caller's map reference rather than a copy; either argument may be null.
        _params = params;
    }

    // ==========================================================================
    // Getters / Setters
    // ==========================================================================
    public String getName() {
        return _name;
    }

    public Map<String, String> getParams() {
        return _params;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setParams(Map<String, String> params) {
        _params = params;
    }

    @Override
    public String toString() {
        // Builds text like SCFlurryEvent{_name='start', _params={k=v}}, printing null for an unset
        // field and relying on the map's own toString for the parameters.
        return "SCFlurryEvent{" +
                "_name='" + _name + '\'' +
                ", _params=" + _params +
                '}';
    }
}
