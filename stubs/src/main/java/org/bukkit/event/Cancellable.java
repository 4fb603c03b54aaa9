// Stand-in for the Paper server API (not the real one): an event whose default action a listener may stop.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
