// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event;

// Handler lists are kept by the stand-in plugin manager, so there is no getHandlers().
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
