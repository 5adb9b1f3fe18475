package com.lanravo.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands JS the game's settings (as fetched from /v1/settings), keyed by setting name, with each
 * known setting's default filling in for one the server did not send.
 */
public class SettingsModule extends ReactContextBaseJavaModule {

    public SettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Settings";
    }

    @Override
    public Map<String, Object> getConstants() {
        LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
        Map<String, Object> constants = new HashMap<String, Object>(prefs.getSettings());
        for (GameSetting setting : GameSetting.values()) {
            constants.put(setting.getKey(), prefs.getSetting(setting));
        }
        return constants;
    }
}
