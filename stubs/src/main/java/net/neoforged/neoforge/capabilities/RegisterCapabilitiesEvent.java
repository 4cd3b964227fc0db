// Stand-in for NeoForge's RegisterCapabilitiesEvent (the host is served by no registry): where mods
// attach capabilities to their items; ItemStack.getCapability asks what was attached here.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private static final Map<ItemCapability<?, ?>, Map<Item, ICapabilityProvider<ItemStack, ?, ?>>> ITEMS = new HashMap<>();

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        Map<Item, ICapabilityProvider<ItemStack, ?, ?>> byItem = ITEMS.computeIfAbsent(capability, k -> new HashMap<>());
        for (ItemLike item : items) byItem.put(item.asItem(), provider);
    }

    /** The host's part: what [capability] the stack's item provides, or null. */
    @SuppressWarnings("unchecked")
    public static <T, C> T query(ItemStack stack, ItemCapability<T, C> capability, C context) {
        ICapabilityProvider<ItemStack, C, T> provider = (ICapabilityProvider<ItemStack, C, T>)
                ITEMS.getOrDefault(capability, Map.of()).get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
