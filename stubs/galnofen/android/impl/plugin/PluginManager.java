// Stand-in for the Galnofen SDK (ad, store and messaging service): creates the plug-ins once per process and routes takeovers and banners to them.
package galnofen.android.impl.plugin;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Callbacks;
import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

public class PluginManager {
    private static final Logger LOGGER = new Logger(PluginManager.class);
    /** The plug-in classes the SDK knows, by name. */
    private static final String[] PLUGIN_CLASSES = {"galnofen.android.impl.plugins.AdmobPlugin"};

    private static List<BasePlugin> plugins = null;

    /**
     * Creates (by reflection) the known plug-ins whose @Plugin asks to be preloaded and calls
     * init() on each; runs once per process.
     */
    public static void createPlugins() {
        if (plugins != null) {
            return;
        }
        plugins = new ArrayList<BasePlugin>();
        for (String className : PLUGIN_CLASSES) {
            try {
                Class<?> type = Class.forName(className);
                Plugin annotation = type.getAnnotation(Plugin.class);
                if (annotation != null && annotation.preload()) {
                    plugins.add((BasePlugin) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                LOGGER.e("Cannot create plugin " + className, e);
            }
        }
        for (galnofen.android.impl.plugin.interfaces.Plugin plugin
                : pluginsOf(galnofen.android.impl.plugin.interfaces.Plugin.class)) {
            plugin.init();
        }
    }

    /** The created plug-ins of the given type (none before LifecycleHooks.onCreate). */
    public static <T> List<T> pluginsOf(Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (plugins != null) {
            for (BasePlugin plugin : plugins) {
                if (type.isInstance(plugin)) {
                    result.add(type.cast(plugin));
                }
            }
        }
        return result;
    }

    /**
     * Runs a takeover for the event: the app's onStartTakeoverRequest, then the request goes to
     * the first takeover plug-in that can serve it; with none the SDK fails it itself.
     * Does nothing while the app has no TakeoverCallback.
     */
    public static void startTakeover(String eventName, String feature, String param) {
        final TakeoverCallback app = Callbacks.get(TakeoverCallback.class);
        if (app == null) {
            LOGGER.d("No TakeoverCallback set; takeover " + eventName + " dropped.");
            return;
        }
        TakeoverEvent event = new TakeoverEvent(eventName);
        app.onStartTakeoverRequest(event);
        TakeoverRequest request = new TakeoverRequest(event, feature, param, new TakeoverResponse(),
                new TakeoverRequest.Callback() {
                    @Override
                    public void onLoadTakeover(TakeoverEvent e, TakeoverResponse response) {
                        app.onLoadTakeover(e, response);
                    }

                    @Override
                    public void onDismissTakeover(TakeoverEvent e) {
                        app.onDismissTakeover(e);
                        app.onEndTakeoverRequest(e);
                    }

                    @Override
                    public void onFailTakeover(TakeoverEvent e, GalnofenException error) {
                        app.onFailTakeover(e, error);
                        app.onEndTakeoverRequest(e);
                    }
                });
        for (TakeoverPlugin plugin : pluginsOf(TakeoverPlugin.class)) {
            plugin.setDefaultValues(request);
            if (plugin.isAvailable(request)) {
                plugin.loadTakeover(request);
                return;
            }
        }
        TakeoverFeatureNotSupportedException error =
                ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, request.getFeature());
        event.addException(error);
        request.getCallback().onFailTakeover(event, error);
    }

    /**
     * Runs a banner for the event on the current activity: the app's onInitBannerAd, then the
     * first ad plug-in that is available loads it; with none the app's onFailBannerAd.
     * Does nothing while the app has no BannerAdCallback.
     */
    public static void startBannerAd(String eventName, String adUnitId) {
        BannerAdCallback app = Callbacks.get(BannerAdCallback.class);
        if (app == null) {
            LOGGER.d("No BannerAdCallback set; banner " + eventName + " dropped.");
            return;
        }
        BannerAdEvent event = new BannerAdEvent(eventName, adUnitId,
                GalnofenContext.get().getCurrentActivity(), app);
        app.onInitBannerAd(event);
        for (AdPlugin plugin : pluginsOf(AdPlugin.class)) {
            if (plugin.isAvailable(event)) {
                plugin.loadAd(event);
                return;
            }
        }
        BannerAdException error = new BannerAdException("No ad plugin available for " + eventName);
        event.addException(error);
        app.onFailBannerAd(event, error);
    }
}
