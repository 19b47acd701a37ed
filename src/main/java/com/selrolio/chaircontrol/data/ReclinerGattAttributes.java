package com.selrolio.chaircontrol.data;

import java.util.HashMap;

/**
 * The chair's GATT characteristic UUIDs by name, written lower-case as UUID.toString() prints
 * them. The recline characteristics belong to BuildConfig.POWER_RECLINE_SERVICE, HEAT_CHAR to
 * BuildConfig.HEAT_SERVICE.
 */
public class ReclinerGattAttributes {

    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put("POWER_RECLINE_CHAR", "e34d5eb0-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("LUMBAR_CHAR", "e34d5eb1-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("HEAD_REST_CHAR", "e34d5eb2-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("RECLINE_HOME_CHAR", "e34d5eb3-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("RECLINE_SINGLE_MEMORY_CHAR", "e34d5eb4-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("RECLINE_MULTIPLE_MEMORY_CHAR", "e34d5eb5-29a5-11e6-bdf4-0800200c9a66");
        attributes.put("HEAT_CHAR", "e34d5ec1-29a5-11e6-bdf4-0800200c9a66");
    }

    /** Returns the characteristic UUID for the name, or null for a name the chair doesn't have. */
    public static String lookupByName(String name) {
        return attributes.get(name);
    }
}
