/*
 * Keeps the anticheat modules in a map keyed by fixed names, each built once with the same
 * LanravoContext. Other code fetches a module by name, as HeartbeatModule does for TOUCH_MODULE.
 * When the context's callback reports completion, each enabled module is finished.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;

import java.util.HashMap;
import java.util.Map;

public final class AntiCheatModules implements LanravoContext.Callback {
    /**
     * Public and mutable. The five keys put in the constructor are the names getModule can find.
     */
    public Map<String, GameModule> modules;
    private LanravoContext context;

    public AntiCheatModules(LanravoContext lanravoContext) {
        this.context = lanravoContext;
        this.modules = new HashMap();
        this.modules.put("LOCATION_MODULE", new LocationModule(this.context));
        this.modules.put("TOUCH_MODULE", new TouchRecorder(this.context));
        this.modules.put("SCREEN_CAPTURE_MODULE", new FrameRecorder(this.context));
        this.modules.put("ROOT_MODULE", new RootCheckModule(this.context));
        this.modules.put("HEARTBEAT_MODULE", new HeartbeatModule(this.context));
    }

    /**
     * Any name not registered gives null, so callers must check the result before use.
     */
    public final GameModule getModule(String name) {
        if (this.modules.containsKey(name)) {
            return this.modules.get(name);
        }
        return null;
    }

    /**
     * Callback hook from LanravoContext that only forwards to finishModules.
     */
    public final void onComplete() {
        finishModules();
    }

    /**
     * Calls onFinish on each enabled module. HashMap iteration gives no fixed order. Of the modules
     * shown, only HeartbeatModule is enabled.
     */
    public final void finishModules() {
        Analytics.logDebug("LANRAVO", "Finishing anticheat modules.");
        for (String name : this.modules.keySet()) {
            GameModule gameModule = this.modules.get(name);
            if (gameModule.isEnabled()) {
                Analytics.logDebug("LANRAVO", "Starting " + name);
                gameModule.onFinish();
            }
        }
    }
}
