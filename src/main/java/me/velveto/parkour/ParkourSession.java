package me.velveto.parkour;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * One player's run: the parkour, the clock, the checkpoints visited and the inventory kept aside
 * until the run ends.
 */
public class ParkourSession {
    private final String parkourName;
    private final ItemStack[] savedInventory;
    private final int savedHeldSlot;
    private final Set<Integer> visitedCheckpoints = new HashSet<>();
    private long startTime;
    // -1 means no checkpoint has been reached yet.
    private int lastCheckpoint = -1;
    private BlockKey lastBlockKey;

    public ParkourSession(String parkourName, ItemStack[] savedInventory, int savedHeldSlot) {
        this.parkourName = parkourName;
        this.savedInventory = savedInventory;
        this.savedHeldSlot = savedHeldSlot;
        restart();
    }

    /**
     * Puts the clock and the checkpoints back to zero.
     */
    public void restart() {
        startTime = System.currentTimeMillis();
        visitedCheckpoints.clear();
        lastCheckpoint = -1;
    }

    /**
     * Records a zero-based checkpoint as the last one reached.
     *
     * @return true the first time this checkpoint is visited in the run
     */
    public boolean visit(int checkpointIndex) {
        lastCheckpoint = checkpointIndex;
        return visitedCheckpoints.add(checkpointIndex);
    }

    public String getParkourName() {
        return parkourName;
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public int getVisitedCount() {
        return visitedCheckpoints.size();
    }

    public int getLastCheckpoint() {
        return lastCheckpoint;
    }

    public ItemStack[] getSavedInventory() {
        return savedInventory;
    }

    public int getSavedHeldSlot() {
        return savedHeldSlot;
    }

    public BlockKey getLastBlockKey() {
        return lastBlockKey;
    }

    public void setLastBlockKey(BlockKey lastBlockKey) {
        this.lastBlockKey = lastBlockKey;
    }
}
