// Stand-in for Minecraft's CompoundTag: named values that really store and read back (missing or mistyped keys read as 0 or empty, like the game).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, unlike the game's hash map, so key listing and printing
     * follow it.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Returns the tag just stored, where the game's put returns the one it replaced, or null if
     * none.
     */
    public Tag m_128365_(String key, Tag value) { values.put(key, value); return value; }

    public void m_128344_(String key, byte value) { values.put(key, value); }

    public void m_128405_(String key, int value) { values.put(key, value); }

    public void m_128350_(String key, float value) { values.put(key, value); }

    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void m_128385_(String key, int[] value) { values.put(key, value.clone()); }

    public void m_128382_(String key, byte[] value) { values.put(key, value.clone()); }

    public void m_128362_(String key, UUID value) {
        long hi = value.getMostSignificantBits();
        long lo = value.getLeastSignificantBits();
        values.put(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public byte m_128445_(String key) { return number(key).byteValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public int[] m_128465_(String key) { return values.get(key) instanceof int[] i ? i : new int[0]; }

    public byte[] m_128463_(String key) { return values.get(key) instanceof byte[] b ? b : new byte[0]; }

    public Set<String> m_128431_() { return values.keySet(); }

    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under key (whatever its element type), or an empty list. */
    public ListTag m_128437_(String key, int type) { return values.get(key) instanceof ListTag l ? l : new ListTag(); }

    public boolean m_128403_(String key) { return values.get(key) instanceof int[] i && i.length == 4; }

    /** The UUID stored under key (as four ints); reading a key that holds none throws, like the game. */
    public UUID m_128342_(String key) {
        int[] i = (int[]) values.get(key);
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_()
                : v instanceof byte[] b ? b.clone() : v instanceof int[] i ? i.clone() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag c) || !c.values.keySet().equals(values.keySet())) return false;
        for (String k : values.keySet()) {
            if (!java.util.Objects.deepEquals(values.get(k), c.values.get(k))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() { return values.keySet().hashCode(); }

    /**
     * Prints plain Java values, without the game's SNBT type suffixes, quoting or [I; array
     * prefixes.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] i ? java.util.Arrays.toString(i) : v instanceof byte[] by ? java.util.Arrays.toString(by) : v));
        return b.append('}').toString();
    }
}
