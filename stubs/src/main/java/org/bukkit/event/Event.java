// Stand-in for the Paper server API (not the real one): something that happened, handed to every listener method that takes it.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /** Only events that implement Cancellable offer these to the plugin. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
