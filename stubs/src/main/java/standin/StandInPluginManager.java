// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.lang.reflect.*;
import java.util.*;

import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

// Plug-in list and event dispatch: @EventHandler methods found by reflection run from LOWEST to
// MONITOR (in registration order within a priority); exceptions are logged, as in Bukkit.
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Object listener, Method method, EventHandler info) {}

    StandInPluginManager(StandInServer server) { this.server = server; }
    void add(Plugin plugin) { plugins.add(plugin); }
    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener
            + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // A method of the wrong shape is skipped silently here; Bukkit logs it as an invalid
            // EventHandler signature.
            if (info != null && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> due = new ArrayList<>();
        for (Handler h : handlers) {
            // Handlers match by instanceof, so one taking a parent event type gets every subclass;
            // Bukkit routes through the event class's HandlerList and refuses a class without one.
            if (h.method.getParameterTypes()[0].isInstance(event)) due.add(h);
        }
        due.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : due) {
            if (!handlers.contains(h) || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Runs onDisable once, then drops the plug-in's tasks and listeners.
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            StandInServer.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable t) {
            server.error("Error occurred while disabling " + plugin.getName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }
}
