// Stand-in for Minecraft's DataComponents (the host is served by no registry): the component types
// this mod reads and writes on item stacks.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    /** Every persistent type by name, for reading saved stacks back. */
    public static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register(new DataComponentType<>(
            "minecraft:custom_data", CustomData::copyTag, t -> CustomData.of((CompoundTag) t)));

    public static final DataComponentType<DyedItemColor> DYED_COLOR = register(new DataComponentType<>(
            "minecraft:dyed_color", c -> IntTag.valueOf(c.rgb()), t -> new DyedItemColor(((NumericTag) t).getAsInt(), true)));

    private DataComponents() {}

    public static <T> DataComponentType<T> register(DataComponentType<T> type) {
        BY_NAME.put(type.name(), type);
        return type;
    }
}
