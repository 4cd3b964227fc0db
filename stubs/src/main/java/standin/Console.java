// The launcher's console (part of the stand-in host): one line a command, run on the game thread.
package standin;

import java.nio.file.Path;
import java.util.List;
import com.mojang.brigadier.StringReader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class Console {
    public static final String HELP = String.join("\n",
            "/<command>            run a chat command as the player",
            "key <name> [ticks]    press a key mapping (keys lists them), or hold it down for that many ticks",
            "use [off]             use the item in the main (or off) hand",
            "give <item> [count]   give the player an item, e.g. give cobblemon_smartphone:red_smartphone;",
            "                      with data as /give takes it: give <item>[custom_data={key:value},dyed_color=255] 2",
            "as <name>             play as that joined player, on a client of their own (as Dev switches back)",
            "sneak [off]           crouch (the sneak key held) until sneak off",
            "swap                  swap the items in the main and off hand",
            "look <yaw> <pitch>    turn the view by these degrees, as the mouse does",
            "camera                where the camera is and looks, the player model's arm pose, and the entity aimed at",
            "charge <fe>           push energy into the held item through its energy capability, as a charger does each tick",
            "grid <slot> <item> [count]  move items from the inventory into a slot (0-8) of the open crafting grid",
            "take                  take the crafting grid's result",
            "wait <ms>             let that much real time pass, the game ticking",
            "respawn               respawn the player, as after death",
            "slot <0-8>            select a hotbar slot",
            "click <x> <y> [btn]   click the open screen at GUI coordinates",
            "scroll <x> <y> <n>    scroll the open screen",
            "type <text>           type text into the open screen",
            "press <keycode>       press a GLFW key on the open screen (256 escape, 257 enter, 259 backspace)",
            "tick [n]              advance n ticks (default 1)",
            "screen                what the open screen shows",
            "draws                 every draw of the last frame",
            "chat                  the player's chat lines",
            "chatclick <text>      click the newest chat text holding <text> (e.g. Accept)",
            "inv                   the player's inventory",
            "screenshot <file>     save the next frame as a PNG",
            "op <level>            set the player's permission level",
            "biome <x1> <z1> <x2> <z2> <id>  paint a biome over those columns of the player's dimension",
            "structure <id> <x> <y> <z>      place a structure start in the player's dimension",
            "join <name>           log another player in (their client starts with as <name>)",
            PokemonConsole.HELP,
            "quit                  save and leave");

    private Console() {}

    /** Runs one console line; returns what to print, or null to quit. */
    public static String run(String line) {
        String[] a = line.trim().split("\\s+");
        Minecraft mc = Host.client();
        ServerPlayer player = Host.localPlayer();
        Screen screen = mc.screen;
        switch (a[0]) {
            case "", "help":
                return HELP;
            case "quit":
                return null;
            case "key": {
                KeyMapping key = KeyMapping.ALL.get(a[1]);
                if (key == null) {
                    key = KeyMapping.ALL.values().stream().filter(k -> k.getName().endsWith(a[1])).findFirst().orElse(null);
                }
                if (key == null) return "No key mapping " + a[1];
                key.click();
                if (a.length < 3) {
                    Host.tick();
                    return "Pressed " + key.getName();
                }
                key.setDown(true);
                Host.tick(Integer.parseInt(a[2]));
                key.setDown(false);
                return "Held " + key.getName() + " for " + a[2] + " ticks";
            }
            case "as": {
                ServerPlayer target = Host.server().getPlayerList().getPlayerByName(a[1]);
                if (target == null) return a[1] + " is not online (join " + a[1] + " first)";
                Clients.play(target);
                Host.tick();
                return "Playing as " + a[1];
            }
            case "sneak": {
                boolean on = a.length < 2 || !a[1].equals("off");
                mc.options.keyShift.setDown(on);
                if (on) mc.options.keyShift.click();
                mc.player.setShiftKeyDown(on);
                Host.sendMovement();
                Host.tick();
                while (mc.options.keyShift.consumeClick()) { /* a press nothing took is spent crouching */ }
                return on ? "Sneaking" : "Not sneaking";
            }
            case "swap": {
                // The stacks are swapped on the server player directly, without the key mapping
                // and the packet the game's swap goes through.
                ItemStack main = player.getMainHandItem();
                player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
                player.setItemInHand(InteractionHand.OFF_HAND, main);
                Host.tick();
                return "Main hand: " + item(player.getMainHandItem()) + "; off hand: " + item(player.getOffhandItem());
            }
            case "look":
                // Entity.turn scales each argument by 0.15 degrees, as mouse movement does, so
                // dividing by 0.15 turns the arguments into degrees: look 30 0 passes 200, and yaw
                // changes by 30.
                mc.player.turn(Double.parseDouble(a[1]) / 0.15, Double.parseDouble(a[2]) / 0.15);
                Host.sendMovement();
                Host.tick();
                return "Turned; " + camera(mc);
            case "camera":
                return camera(mc);
            case "charge": {
                ItemStack held = player.getMainHandItem();
                IEnergyStorage energy = held.getCapability(Capabilities.EnergyStorage.ITEM);
                if (energy == null) return "The held item (" + item(held) + ") takes no energy";
                // A charger pushes every tick what is left, until the item takes no more.
                int left = Integer.parseInt(a[1]), ticks = 0;
                for (int took; left > 0 && (took = energy.receiveEnergy(left, false)) > 0; ticks++) {
                    left -= took;
                    Host.tick();
                }
                return "Took " + (Integer.parseInt(a[1]) - left) + " FE in " + ticks + " ticks; now "
                        + energy.getEnergyStored() + "/" + energy.getMaxEnergyStored() + " FE";
            }
            case "grid": {
                if (!(player.containerMenu instanceof CraftingMenu menu)) return "No crafting menu open";
                int slot = Integer.parseInt(a[1]);
                Item wanted = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[2]));
                int from = -1;
                for (int i = 0; i < player.getInventory().getContainerSize() && from < 0; i++) {
                    if (!player.getInventory().getItem(i).isEmpty() && player.getInventory().getItem(i).is(wanted)) from = i;
                }
                if (from < 0) return "No " + a[2] + " in the inventory";
                ItemStack moved = player.getInventory().removeItem(from, a.length > 3 ? Integer.parseInt(a[3]) : 1);
                ItemStack before = menu.getSlot(1 + slot).getItem();
                if (!before.isEmpty()) player.getInventory().add(before);
                menu.setGridItem(slot, moved);
                Host.tick();
                return "Grid slot " + slot + ": " + item(moved) + "; result: " + item(menu.getResult());
            }
            case "take": {
                if (!(player.containerMenu instanceof CraftingMenu menu)) return "No crafting menu open";
                ItemStack took = menu.takeResult();
                Host.tick();
                return took.isEmpty() ? "No result to take" : "Took " + item(took);
            }
            case "wait": {
                // 20 ticks a second, as the launcher ticks while the console is idle.
                long start = System.currentTimeMillis(), end = start + Long.parseLong(a[1]);
                int ticks = 0;
                while (System.currentTimeMillis() < end) {
                    Host.tick();
                    ticks++;
                    try {
                        Thread.sleep(Math.max(0, Math.min(start + 50L * ticks, end) - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return "Waited " + a[1] + " ms (" + ticks + " ticks)";
            }
            case "respawn":
                Host.respawn(player);
                Host.tick();
                return player.getGameProfile().getName() + " respawned";
            case "keys":
                return String.join("\n", KeyMapping.ALL.keySet().stream().sorted().toList());
            case "use": {
                InteractionHand hand = a.length > 1 && a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack held = mc.player.getItemInHand(hand);
                // The item is used on the client and the server objects directly, with no packet
                // between them. Unlike the game's item use, the stack that use returns is not put
                // back into the hand; only its result is reported.
                held.getItem().use(mc.level, mc.player, hand);
                ItemStack serverHeld = player.getItemInHand(hand);
                String result = serverHeld.getItem().use(player.level(), player, hand).getResult().toString();
                Host.tick();
                return "Used " + held + ": " + result;
            }
            case "give": {
                ItemStack stack = parseItem(line.trim().substring(4));
                if (stack.isEmpty()) return "Unknown item " + a[1];
                String given = item(stack);
                player.getInventory().add(stack);
                Host.tick();
                return "Gave " + given;
            }
            case "slot":
                player.getInventory().selected = Integer.parseInt(a[1]);
                Host.tick();
                return "Selected slot " + a[1];
            case "click": {
                if (screen == null) return "No screen open";
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                mc.mouseX = x;
                mc.mouseY = y;
                // Press and release come in one call at the same point, so no drag happens between
                // them, unlike a real mouse.
                screen.mouseClicked(x, y, button);
                screen.mouseReleased(x, y, button);
                Host.tick();
                return "Clicked " + x + "," + y;
            }
            case "scroll":
                if (screen == null) return "No screen open";
                screen.mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
                Host.tick();
                return "Scrolled";
            case "type": {
                if (screen == null) return "No screen open";
                String text = line.trim().substring(4).trim();
                // Each char goes to the screen on its own, with modifiers 0, so no Shift or Ctrl
                // state reaches it.
                for (char c : text.toCharArray()) screen.charTyped(c, 0);
                Host.tick();
                return "Typed " + text;
            }
            case "press":
                if (screen == null) return "No screen open";
                // The scancode and modifiers are both 0, so the screen sees no key combination.
                screen.keyPressed(Integer.parseInt(a[1]), 0, 0);
                Host.tick();
                return "Pressed key " + a[1];
            case "tick": {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                Host.tick(n);
                return "Ticked " + n;
            }
            case "screen":
                return describe(mc, false);
            case "draws":
                return describe(mc, true);
            case "chat":
                return String.join("\n", Chat.texts(player.getUUID()));
            case "chatclick": {
                // As a click on chat text does: its command is sent as the player's.
                String text = line.trim().substring(9).trim();
                List<Chat.Line> lines = Chat.lines(player.getUUID());
                for (int i = lines.size() - 1; i >= 0; i--) {
                    String command = clickCommand(lines.get(i).message(), text);
                    if (command == null) continue;
                    int result = Host.command(player, command);
                    Host.tick();
                    return "Clicked " + text + ": " + command + " (result " + result + ")";
                }
                return "No chat text " + text + " to click";
            }
            case "inv": {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    if (!s.isEmpty()) sb.append(i).append(": ").append(item(s)).append('\n');
                }
                return sb.toString().strip();
            }
            case "screenshot": {
                if (!Display.hasGl(mc.getWindow())) return "No GL window (run under xvfb-run)";
                Display.screenshotNextFrame(Path.of(a[1]));
                Host.tick();
                return "Saved " + a[1];
            }
            case "op":
                Host.server().setPermission(player.getGameProfile().getName(), Integer.parseInt(a[1]));
                return "Permission level " + a[1];
            case "biome":
                Worldgen.paintBiome(player.serverLevel(), Integer.parseInt(a[1]), Integer.parseInt(a[2]),
                        Integer.parseInt(a[3]), Integer.parseInt(a[4]), a[5]);
                return "Painted " + a[5];
            case "structure":
                Worldgen.placeStructure(player.serverLevel(), a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                return "Placed " + a[1];
            case "pokemon", "spawn", "party", "hurt", "sendout", "interact", "wheel", "catch", "endbattle", "endtrade":
                return PokemonConsole.run(a, player);
            case "join":
                if (Host.server().getPlayerList().getPlayerByName(a[1]) != null) return a[1] + " is already online";
                Host.join(a[1], false);
                Host.tick();
                return a[1] + " joined";
            default:
                if (line.startsWith("/")) {
                    int result = Host.command(player, line.trim());
                    Host.tick();
                    List<String> chat = Chat.texts(player.getUUID());
                    return "Result " + result + (chat.isEmpty() ? "" : "; last chat line: " + chat.get(chat.size() - 1));
                }
                return "Unknown command; help lists them";
        }
    }

    /**
     * An item as the game's /give takes it: <id>[<component>=<value>,...] [count], each value in
     * the component's saved form (SNBT).
     */
    static ItemStack parseItem(String text) {
        StringReader r = new StringReader(text.trim());
        while (r.canRead() && r.peek() != '[' && !Character.isWhitespace(r.peek())) r.skip();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", r.getString().substring(0, r.getCursor()));
        CompoundTag components = new CompoundTag();
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            while (r.canRead() && r.peek() != ']') {
                int start = r.getCursor();
                while (r.canRead() && r.peek() != '=') r.skip();
                String name = r.getString().substring(start, r.getCursor()).trim();
                if (!name.contains(":")) name = "minecraft:" + name;
                if (!DataComponents.BY_NAME.containsKey(name)) throw new IllegalArgumentException("Unknown item component " + name);
                r.skip();
                components.put(name, new TagParser(r).readValue());
                while (r.canRead() && (r.peek() == ',' || Character.isWhitespace(r.peek()))) r.skip();
            }
            r.skip();
        }
        String count = r.getRemaining().trim();
        tag.putInt("count", count.isEmpty() ? 1 : Integer.parseInt(count));
        if (!components.isEmpty()) tag.put("components", components);
        return ItemStack.parseOptional(tag);
    }

    /** [stack] as give takes it: count, id and data. */
    private static String item(ItemStack stack) {
        if (stack.isEmpty()) return "nothing";
        CompoundTag components = stack.save().getCompound("components");
        if (components.isEmpty()) return stack.toString();
        StringBuilder sb = new StringBuilder(stack.toString()).append('[');
        for (String name : components.getAllKeys()) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(name).append('=').append(components.get(name));
        return sb.append(']').toString();
    }

    /** Where the camera is and looks, the player's eyes and look, and the arm pose of the player's model in the last frame. */
    private static String camera(Minecraft mc) {
        if (mc.player == null) return "No player";
        Camera c = mc.gameRenderer.getMainCamera();
        var model = mc.playerModel(mc.player);
        Vec3 at = c.getPosition(), eyes = mc.player.getEyePosition();
        return String.format("camera %s at %.2f %.2f %.2f, yaw %.1f pitch %.1f; eyes at %.2f %.2f %.2f, yaw %.1f pitch %.1f (body %.1f)%n"
                        + "right arm x %.2f y %.2f z %.2f, left arm x %.2f y %.2f z %.2f (radians)",
                c.isDetached() ? "detached" : "at the eyes", at.x, at.y, at.z, c.getYRot(), c.getXRot(),
                eyes.x, eyes.y, eyes.z, mc.player.getYRot(), mc.player.getXRot(), mc.player.yBodyRot,
                model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, model.leftArm.xRot, model.leftArm.yRot, model.leftArm.zRot)
                + (mc.hitResult instanceof EntityHitResult hit ? "\naiming at entity " + hit.getEntity().getId() + " " + hit.getEntity().getName().getString()
                        + (hit.getEntity() instanceof LivingEntity l ? " (health " + l.getHealth() + ")" : "") : "\naiming at nothing");
    }

    /** The command run by the part of [c] (or of its siblings) whose own text holds [text] and has a click event. */
    private static String clickCommand(Component c, String text) {
        ClickEvent click = c.getStyle().getClickEvent();
        // The value of any click event is taken, whatever its action, whereas the game's chat runs
        // only run-command events as commands.
        if (click != null && c instanceof MutableComponent m && m.getContentsString().contains(text)) return click.getValue();
        for (Component sibling : c.getSiblings()) {
            String command = clickCommand(sibling, text);
            if (command != null) return command;
        }
        return null;
    }

    private static String describe(Minecraft mc, boolean all) {
        GuiGraphics frame = mc.lastFrame();
        StringBuilder sb = new StringBuilder(mc.screen == null ? "No screen open" : "Screen: " + mc.screen.getClass().getName());
        if (frame != null) {
            for (GuiGraphics.Draw d : frame.draws) {
                if (all) sb.append('\n').append(d);
                else if (d.kind() == GuiGraphics.Kind.TEXT) sb.append("\n  ").append(d.text());
            }
        }
        return sb.toString();
    }

}
