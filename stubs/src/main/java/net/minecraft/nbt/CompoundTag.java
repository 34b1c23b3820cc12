// Stand-in for Minecraft's CompoundTag: named values that really store and read back (missing or mistyped keys read as 0, "" or an empty compound, like the game).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) { values.put(key, value); return value; }

    public void m_128344_(String key, byte value) { values.put(key, value); }

    public void m_128376_(String key, short value) { values.put(key, value); }

    public void m_128405_(String key, int value) { values.put(key, value); }

    public void m_128356_(String key, long value) { values.put(key, value); }

    public void m_128350_(String key, float value) { values.put(key, value); }

    public void m_128347_(String key, double value) { values.put(key, value); }

    public void m_128359_(String key, String value) { values.put(key, value); }

    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void m_128382_(String key, byte[] value) { values.put(key, value.clone()); }

    public void m_128385_(String key, int[] value) { values.put(key, value.clone()); }

    public void m_128362_(String key, UUID value) {
        long hi = value.getMostSignificantBits();
        long lo = value.getLeastSignificantBits();
        values.put(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public Tag m_128423_(String key) { return values.get(key) instanceof Tag t ? t : null; }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        byte id = m_128435_(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public byte m_128435_(String key) {
        Object v = values.get(key);
        if (v instanceof Byte) return TAG_BYTE;
        if (v instanceof Short) return TAG_SHORT;
        if (v instanceof Integer) return TAG_INT;
        if (v instanceof Long) return TAG_LONG;
        if (v instanceof Float) return TAG_FLOAT;
        if (v instanceof Double) return TAG_DOUBLE;
        if (v instanceof byte[]) return TAG_BYTE_ARRAY;
        if (v instanceof String) return TAG_STRING;
        if (v instanceof int[]) return TAG_INT_ARRAY;
        if (v instanceof Tag t) return t.m_7060_();
        return 0;
    }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public byte m_128445_(String key) { return number(key).byteValue(); }

    public short m_128448_(String key) { return number(key).shortValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    public byte[] m_128463_(String key) { return values.get(key) instanceof byte[] b ? b : new byte[0]; }

    public int[] m_128465_(String key) { return values.get(key) instanceof int[] i ? i : new int[0]; }

    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under key (whatever its element type), or an empty list. */
    public ListTag m_128437_(String key, int type) { return values.get(key) instanceof ListTag l ? l : new ListTag(); }

    public boolean m_128403_(String key) { return values.get(key) instanceof int[] i && i.length == 4; }

    /** The UUID stored under key (as four ints); reading a key that holds none throws, like the game. */
    public UUID m_128342_(String key) {
        int[] i = (int[]) values.get(key);
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    public void m_128473_(String key) { values.remove(key); }

    public Set<String> m_128431_() { return values.keySet(); }

    public int m_128440_() { return values.size(); }

    public boolean m_128456_() { return values.isEmpty(); }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_()
                : v instanceof byte[] b ? b.clone() : v instanceof int[] i ? i.clone() : v));
        return copy;
    }

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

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

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] i ? java.util.Arrays.toString(i) : v instanceof byte[] by ? java.util.Arrays.toString(by) : v));
        return b.append('}').toString();
    }
}
