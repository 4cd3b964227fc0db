// Stand-in for Minecraft's client I18n (the host is served by no registry): the client's language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    public static boolean exists(String key) { return Language.getInstance().has(key); }
}
