// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class PlayerBucketEmptyEvent extends PlayerEvent implements Cancellable {
    private final Block block;
    private final Material bucket;
    private final EquipmentSlot hand;
    private ItemStack itemStack;
    private boolean cancelled;

    /**
     * blockClicked and blockFace are ignored in this stub, while Bukkit stores them for
     * getBlockClicked and getBlockFace.
     */
    public PlayerBucketEmptyEvent(Player who, Block block, Block blockClicked, BlockFace blockFace,
                                  Material bucket, ItemStack itemInHand, EquipmentSlot hand) {
        super(who);
        this.block = block;
        this.bucket = bucket;
        this.itemStack = itemInHand;
        this.hand = hand;
    }

    public Material getBucket() { return bucket; }

    public ItemStack getItemStack() { return itemStack; }
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
    public Block getBlock() { return block; }
    public EquipmentSlot getHand() { return hand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
