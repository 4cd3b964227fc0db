// Stand-in for Minecraft's User (the host is served by no registry): the account the client was
// started with.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) { this.name = name; }

    public String getName() { return name; }
}
