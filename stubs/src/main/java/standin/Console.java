// The launcher's console (part of the stand-in host): one line a command, run on the game thread.
package standin;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Console {
    public static final String HELP = String.join("\n",
            "/<command>            run a chat command as the player",
            "key <name>            press a key mapping (keys lists them)",
            "use [off]             use the item in the main (or off) hand",
            "give <item> [count]   give the player an item, e.g. give cobblemon_smartphone:red_smartphone",
            "slot <0-8>            select a hotbar slot",
            "click <x> <y> [btn]   click the open screen at GUI coordinates",
            "scroll <x> <y> <n>    scroll the open screen",
            "type <text>           type text into the open screen",
            "press <keycode>       press a GLFW key on the open screen (256 escape, 257 enter, 259 backspace)",
            "tick [n]              advance n ticks (default 1)",
            "screen                what the open screen shows",
            "draws                 every draw of the last frame",
            "chat                  the player's chat lines",
            "inv                   the player's inventory",
            "screenshot <file>     save the next frame as a PNG",
            "op <level>            set the player's permission level",
            "biome <x1> <z1> <x2> <z2> <id>  paint a biome over those columns of the player's dimension",
            "structure <id> <x> <y> <z>      place a structure start in the player's dimension",
            "join <name>           log another player in (no client)",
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
                Host.tick();
                return "Pressed " + key.getName();
            }
            case "keys":
                return String.join("\n", KeyMapping.ALL.keySet().stream().sorted().toList());
            case "use": {
                InteractionHand hand = a.length > 1 && a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack held = mc.player.getItemInHand(hand);
                held.getItem().use(mc.level, mc.player, hand);
                ItemStack serverHeld = player.getItemInHand(hand);
                String result = serverHeld.getItem().use(player.level(), player, hand).getResult().toString();
                Host.tick();
                return "Used " + held + ": " + result;
            }
            case "give": {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
                if (item == null) return "Unknown item " + a[1];
                player.getInventory().add(new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                Host.tick();
                return "Gave " + a[1];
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
                for (char c : text.toCharArray()) screen.charTyped(c, 0);
                Host.tick();
                return "Typed " + text;
            }
            case "press":
                if (screen == null) return "No screen open";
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
            case "inv": {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    if (!s.isEmpty()) sb.append(i).append(": ").append(s).append('\n');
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
