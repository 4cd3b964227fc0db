// Stand-in for Minecraft's numeric NBT tags (the host is served by no registry): byte, short, int,
// long, float and double values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    /**
     * Doubles and floats truncate toward zero in these getters (-1.5 gives -1); the game floors
     * them (-2).
     */
    public long getAsLong() { return getAsNumber().longValue(); }

    public int getAsInt() { return getAsNumber().intValue(); }

    public byte getAsByte() { return getAsNumber().byteValue(); }

    public double getAsDouble() { return getAsNumber().doubleValue(); }

    public float getAsFloat() { return getAsNumber().floatValue(); }

    @Override public Tag copy() { return this; }

    /**
     * No type suffix here; the game prints a byte as 1b.
     */
    @Override public String toString() { return getAsNumber().toString(); }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber());
    }

    @Override public int hashCode() { return getAsNumber().hashCode(); }

    static final class Of extends NumericTag {
        private final byte id;
        private final Number value;

        Of(byte id, Number value) {
            this.id = id;
            this.value = value;
        }

        @Override public byte getId() { return id; }

        @Override public Number getAsNumber() { return value; }

        @Override public void write(DataOutput out) throws IOException {
            switch (id) {
                case TAG_BYTE -> out.writeByte(value.byteValue());
                case TAG_SHORT -> out.writeShort(value.shortValue());
                case TAG_INT -> out.writeInt(value.intValue());
                case TAG_LONG -> out.writeLong(value.longValue());
                case TAG_FLOAT -> out.writeFloat(value.floatValue());
                default -> out.writeDouble(value.doubleValue());
            }
        }
    }
}
