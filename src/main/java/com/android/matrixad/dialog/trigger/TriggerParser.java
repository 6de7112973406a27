/*
 * Turns trigger JSON into an AdTrigger from the first key that names an AdType and whose object
 * has "enable" true, skipping unknown keys. Example:
 * {"native":{"enable":false},"interstitial":{"enable":true,...}} yields an INTERSTITIAL trigger.
 */
package com.android.matrixad.dialog.trigger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.matrixad.unit.AdUnit;
import com.android.matrixad.unit.AdUnitFactory;

public class TriggerParser {

    public static AdTrigger parse(String jsonData) {
        try {
            JSONObject root = new JSONObject(jsonData);
            Iterator<String> keys = root.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                AdType type = AdType.fromName(key);
                if (type != null) {
                    JSONObject typeObj = root.getJSONObject(key);
                    boolean enabled = typeObj.getBoolean("enable");
                    if (enabled) {
                        ArrayList<AdUnit> adUnits = AdUnitFactory.createUnits(typeObj);
                        return new AdTrigger(type, adUnits);
                    }
                }
            }
        } catch (JSONException ignore) {
        }
        return null;
    }
}
