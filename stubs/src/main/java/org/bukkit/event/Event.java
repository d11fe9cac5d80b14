// Stand-in for the Paper server API: the base of every event.
package org.bukkit.event;

/**
 * The stand-in keeps the cancelled flag here for every event; the plug-in cancels only the
 * events that the real server lets it cancel.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
