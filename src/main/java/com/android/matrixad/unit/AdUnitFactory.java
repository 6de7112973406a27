package com.android.matrixad.unit;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds ad units from config strings. A unit is "network:id", the network being one of admob, fan,
 * mintegral and family (case ignored), e.g. "fan:1234567890_1234567890". A chain lists its units
 * separated by commas, in the order they are tried:
 * "admob:ca-app-pub-0000000000000000/0000000000,fan:1234567890_1234567890,family:".
 * Spaces around the parts are ignored.
 */
public class AdUnitFactory {

    /**
     * Splits at the first ':', so the id may hold further ':' or ';' (an app-open unit's
     * "native;<id>"). A value without ':' names only the network and gets an empty id.
     */
    public static AdUnit create(String unit) {
        String network = unit == null ? "" : unit.trim();
        String id = "";
        int index = network.indexOf(':');
        if (index > -1) {
            id = network.substring(index + 1).trim();
            network = network.substring(0, index).trim();
        }
        return new AdUnit(AdType.fromName(network), id);
    }

    /**
     * Gives an empty list for a null or empty string, so the chain fails at once.
     */
    public static ArrayList<AdUnit> createAdUnits(String units) {
        ArrayList<AdUnit> adUnits = new ArrayList<>();
        if (units != null) {
            for (String unit : units.split(",")) {
                if (unit.trim().length() > 0) {
                    adUnits.add(create(unit));
                }
            }
        }
        return adUnits;
    }

    /**
     * Reads the chain string under "units" of one trigger type, e.g.
     * {"enable": true, "units": "admob:ca-app-pub-0000000000000000/0000000000,family:"}.
     */
    public static ArrayList<AdUnit> createUnits(JSONObject config) throws JSONException {
        return createAdUnits(config.getString("units"));
    }
}
