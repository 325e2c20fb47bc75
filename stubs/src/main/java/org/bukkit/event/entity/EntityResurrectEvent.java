// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.EquipmentSlot;

public class EntityResurrectEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public EntityResurrectEvent(LivingEntity what, EquipmentSlot hand) {
        this.entity = what;
        this.hand = hand;
    }

    public LivingEntity getEntity() { return entity; }
    public EquipmentSlot getHand() { return hand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
