// Stand-in for Minecraft's DataComponents (the host is served by no registry): the component types
// this mod reads and writes on item stacks.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /** Every persistent type by name, for reading saved stacks back. */
    public static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register(new DataComponentType<>(
            "minecraft:custom_data", CustomData::copyTag, t -> CustomData.of((CompoundTag) t)));

    private DataComponents() {}

    public static <T> DataComponentType<T> register(DataComponentType<T> type) {
        BY_NAME.put(type.name(), type);
        return type;
    }
}
