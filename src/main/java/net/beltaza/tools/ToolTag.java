package net.beltaza.tools;

/**
 * What a tool carries hidden in its persistent data: its kind, its remaining uses and its
 * expiry date. The item itself is only decoration around this.
 */
public record ToolTag(String id, int uses, long expires) {

    /** No usage counter on the item. */
    public static final int UNLIMITED = -1;

    public boolean unlimited() {
        return uses < 0;
    }

    public boolean timed() {
        return expires > 0;
    }

    public boolean expired(long now) {
        return expires > 0 && now >= expires;
    }

    /** Seconds remaining, or -1 without a time limit. */
    public long secondsLeft(long now) {
        if (expires <= 0) return -1;
        return Math.max(0, (expires - now) / 1000);
    }

    public ToolTag withUses(int newUses) {
        return new ToolTag(id, newUses, expires);
    }
}
