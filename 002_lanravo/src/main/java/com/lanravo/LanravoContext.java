package com.lanravo;

import android.content.Context;

import com.lanravo.android.client.Analytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The main context for the Lanravo SDK needed for Lanravo APIs.
 */
public final class LanravoContext {

    /**
     * A listener that the lazily created modules register with the context.
     */
    public static interface Callback {
        /**
         * Notifies the listener.
         */
        public void onComplete();
    }

    /**
     * Each constant's lowercase name is passed as the resource type to getIdentifier, so names
     * must match the Android type names; STYLEABLEARRAY is the one exception and is read from R by
     * reflection.
     */
    public enum ResourceType {
        COLOR,
        STRING,
        INTEGER,
        DIMEN,
        DRAWABLE,
        LAYOUT,
        STYLE,
        ID,
        ANIM,
        MENU,
        STYLEABLE,
        STYLEABLEARRAY,
        RAW,
        XML,
        BOOL,
        ATTR,
        ARRAY
    }

    /** Weak reference to the context. */
    private WeakReference<Context> contextRef;

    /** List of callback listeners. */
    public List<Callback> listeners = new ArrayList<LanravoContext.Callback>();

    /** The event dispatcher. */
    private EventDispatcher eventDispatcher;
    /** The typeface loader module */
    private TypefaceLoader typefaceLoader;
    /** The config module */
    private LanravoConfig config;
    /** The analytics module */
    private AnalyticsModule analyticsModule;
    /** The deprecated data. **/
    @Deprecated
    private Map<String, Object> deprecatedData;
    /** The location helper */
    private LocationHelper locationHelper;
    /** The hardware module */
    private HardwareModule hardwareModule;
    /** The anti-cheat modules */
    private AntiCheatModules antiCheatModules;
    /** The R class that is used to build int array resources */
    private Class rClass;

    /** The resource cache */
    private LinkedHashMap<String, WeakReference<int[]>> resourceCache;

    /**
     * Creates the context and tries to load the application's R class.
     */
    public LanravoContext(Context context) {
        // A weak reference keeps the SDK from holding the Android context alive; getContext
        // returns null once it is collected.
        contextRef = new WeakReference<Context>(context);
        // Access order combined with removeEldestEntry makes this an LRU cache of at most 15
        // names; for example, adding a 16th name drops the one used least recently.
        resourceCache = new LinkedHashMap<String, WeakReference<int[]>>(15, 0.75f, true) {
            @Override
            protected final boolean removeEldestEntry(Map.Entry<String, WeakReference<int[]>> eldest) {
                return size() > 15;
            }
        };
        try {
            // rClass stays null if no R class is found, so STYLEABLEARRAY lookups then fail inside
            // the catch and return { 0 }.
            rClass = Class.forName(contextRef.get().getPackageName() + ".R");
        } catch (ClassNotFoundException e) {}
    }

    /**
     * Gets the context.
     *
     * @return The application context.
     */
    public final Context getContext() {
        return contextRef.get();
    }

    /** Lazy loading of the event dispatcher. */
    public final EventDispatcher getEventDispatcher() {
        if (eventDispatcher == null) {
            eventDispatcher = new EventDispatcher();
            // Each lazily built module joins listeners once, on first access only.
            listeners.add(eventDispatcher);
        }
        return eventDispatcher;
    }

    /** Lazy loading of the location helper. */
    public final LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(contextRef.get());
            listeners.add(locationHelper);
        }
        return locationHelper;
    }

    /** Lazy loading of the typeface loader. */
    public final TypefaceLoader getTypefaceLoader() {
        if (typefaceLoader == null) {
            typefaceLoader = new TypefaceLoader(contextRef.get());
            listeners.add(typefaceLoader);
        }
        return typefaceLoader;
    }

    /** Lazy loading of the analytics module. */
    public final AnalyticsModule getAnalyticsModule() {
        if (analyticsModule == null) {
            analyticsModule = new AnalyticsModule(this);
            listeners.add(analyticsModule);
        }
        return analyticsModule;
    }

    /** Lazy loading of the config. */
    public final LanravoConfig getConfig() {
        if (config == null) {
            config = new LanravoConfig(this);
            listeners.add(config);
        }
        return config;
    }

    /** Getter for the deprecated data. */
    @Deprecated
    public final Map<String, Object> getDeprecatedData() {
        if (deprecatedData == null) {
            deprecatedData = new HashMap<String, Object>();
        }
        return deprecatedData;
    }

    /** Lazy loading of the hardware module. */
    public final HardwareModule getHardwareModule() {
        if (hardwareModule == null) {
            hardwareModule = new HardwareModule(contextRef.get());
            listeners.add(hardwareModule);
        }
        return hardwareModule;
    }

    /** Lazy loading of the anti-cheat modules. */
    public final AntiCheatModules getAntiCheatModules() {
        if (antiCheatModules == null) {
            antiCheatModules = new AntiCheatModules(this);
            listeners.add(antiCheatModules);
        }
        return antiCheatModules;
    }

    /**
     * This method resolves String identifiers into integer identifiers
     * typically used for Resource Ids.
     *
     * @param id
     *            The id of the resource you wish to resolve.
     * @param resourceType
     *            The type of resource (i.e. layout, drawable, string, color,
     *            etc.)
     * @return An id that can be used by the Android API.
     */
    public int[] resolveResourceIds(String id, ResourceType resourceType) {

        // Get the resource and look to see if it is in the cache.
        String cacheKey = resourceType + "/" + id;
        if (resourceCache.containsKey(cacheKey)) {
            // Cache keys combine the type and the name, so the same name under two types is
            // cached separately.
            WeakReference<int[]> resourceRef = resourceCache.get(cacheKey);
            // If it is in the cache, check to see if it is collected.
            if (resourceRef.get() != null) {
                return resourceRef.get();
            } else {
                // It was collected, so clear it.
                resourceCache.remove(cacheKey);
            }
        }

        // If it's not in the cache, get it.
        int resourceId[] = new int[] { 0 };
        // Styleable arrays have no single id, so the int[] field is copied from R.styleable.
        if (resourceType == ResourceType.STYLEABLEARRAY) {
            try {
                String typeName = "styleable";
                Class styleable = null;
                for (Class c : rClass.getClasses()) {
                    if (typeName.equals(c.getSimpleName())) {
                        styleable = c;
                        break;
                    }
                }
                
                if (styleable != null) {
                    Field field = styleable.getDeclaredField(id);
                    if (field != null) {
                        Object value = field.get(styleable);
                        if (value instanceof int[]) {
                            // The result can be longer than one; element 0 is used below as the
                            // found test.
                            resourceId = new int[Array.getLength(value)];
                            for (int i = 0; i < Array.getLength(value); i++) {
                                resourceId[i] = Array.getInt(value, i);
                            }
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                resourceId = new int[] { 0 };
            }
        } else {
            int resId = contextRef.get().getResources().getIdentifier(id, resourceType.toString().toLowerCase(Locale.US),
                    contextRef.get().getPackageName());
            resourceId = new int[] { resId };
        }

        // If it was found add it to the cache.
        if (resourceId[0] > 0) {
            // Only hits are cached, so a missing name is looked up again on every call.
            resourceCache.put(cacheKey, new WeakReference<int[]>(resourceId));
        } else {
            Analytics.logError("LANRAVO",
                    "Could not find resource '" + id + "' in '" + contextRef.get().getPackageName() + "' with type " + resourceType.toString());
            // Callers can always read index 0; a value of 0 means not found.
            return new int[] { 0 };
        }
        return resourceId;
    }

    /** Looks up the string ID by name. */
    public final int getStringId(String resourceName) {
        // Returns 0 when the string is missing; getString below would then pass 0 to
        // Context.getString.
        return resolveResourceIds(resourceName, ResourceType.STRING)[0];
    }

    /** Looks up the string by resource name. */
    public final String getString(String resourceName) {
        return getContext().getString(getStringId(resourceName));
    }

    /** Looks up the drawable ID by name. */
    public final int getDrawableId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.DRAWABLE)[0];
    }

    /** Looks up the layout ID by name. */
    public final int getLayoutId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.LAYOUT)[0];
    }

    /** Looks up the view ID by name. */
    public final int getViewId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.ID)[0];
    }

    /** Looks up the animator ID by name. */
    public final int getAnimId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.ANIM)[0];
    }

    /** Looks up the color ID by name. */
    public final int getColorId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.COLOR)[0];
    }

    /** Gets the menu resource ID for the given resource name. */
    public final int getMenuId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.MENU)[0];
    }

    /** Gets the array id for the given resource name. */
    public final int getArrayId(String resourceName) {
        return resolveResourceIds(resourceName, ResourceType.ARRAY)[0];
    }

    /**
     * Gets the device ID, creating and storing a random one on first use.
     *
     * @return The Lanravo id for this device.
     */
    public final String getDeviceId() {
        // The id is made once and then stays in preferences.
        String deviceId = LanravoPreferences.getInstance(getContext()).getString("LANRAVO_DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            LanravoPreferences.getInstance(getContext()).putString("LANRAVO_DEVICE_ID", deviceId);
        }
        return deviceId;
    }
}
