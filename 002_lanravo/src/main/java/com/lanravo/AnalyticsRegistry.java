/*
 * Hands out analytics trackers from a lazily created singleton, caching one tracker per integer
 * key so repeated requests return the same object. Both lookup methods are static synchronized, so
 * creation and caching run under the class lock. MASTER yields a TrackerGroup and LOCALYTICS a
 * LocalyticsTracker.
 */
package com.lanravo;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry that creates and caches the analytics providers.
 */
public final class AnalyticsRegistry {

    private static AnalyticsRegistry instance;

    /** Enumeration used as keys for the providers */
    public static enum ProviderType {
        MASTER,
        LOCALYTICS
    }

    private Map<Integer, AnalyticsTracker> providers;

    private AnalyticsRegistry() {
        providers = new HashMap<Integer, AnalyticsTracker>();
    }

    /**
     * Passes a null config, so the cache key is just the type's hash code.
     */
    public static synchronized AnalyticsTracker getProvider(ProviderType tracker) {
        return getProvider(tracker, null);
    }

    private synchronized static AnalyticsTracker getProvider(ProviderType tracker, String config) {
        if (instance == null) {
            instance = new AnalyticsRegistry();
        }
        // A null type returns null, but the singleton is still created first.
        if (tracker == null) {
            return null;
        }
        if (!instance.providers.containsKey(providerKey(tracker, config))) {
            AnalyticsTracker provider = null;
            switch (tracker) {
                case MASTER:
                    provider = new TrackerGroup();
                    break;
                case LOCALYTICS:
                    provider = new LocalyticsTracker(config);
                    break;
            }
            instance.providers.put(providerKey(tracker, config), provider);
        }

        return instance.providers.get(tracker.hashCode());
    }

    /**
     * Sums the two hash codes; a null config adds 0.
     */
    private static Integer providerKey(ProviderType tracker, String config) {
        return tracker.hashCode() + (config != null ? config.hashCode() : 0);
    }

}
