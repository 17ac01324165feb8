// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values: numbers and strings kept boxed, nested tags as tags. The getters give vanilla's
 * defaults (0, false, "", a new empty compound) for a missing key or one of another type.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();
    public CompoundTag() {
    }
    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> getAllKeys() { return values.keySet(); }
    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }
    public long getLong(String key) { return number(key).longValue(); }
    public void putLong(String key, long value) { values.put(key, value); }
    /** Stored as a byte, as vanilla does. */
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public int getInt(String key) { return number(key).intValue(); }
    public void putInt(String key, int value) { values.put(key, value); }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public void putString(String key, String value) { values.put(key, value); }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    public Tag put(String key, Tag value) { return values.put(key, value) instanceof Tag old ? old : null; }
    public void remove(String key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }
    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }
    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag t && values.equals(t.values); }
    @Override public int hashCode() { return values.hashCode(); }
    /**
     * Vanilla's string form quotes keys that are not plain and escapes quotes and backslashes in
     * strings; this stub prints both raw, so its output may not parse back as SNBT.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v instanceof String s ? '"' + s + '"'
                : v instanceof Long ? v + "L" : v instanceof Byte ? v + "b" : v));
        return sb.append('}').toString();
    }
}
