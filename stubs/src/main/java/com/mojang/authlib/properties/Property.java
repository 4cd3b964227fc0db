// Stand-in for authlib's Property (the host is served by no registry): a named, optionally signed
// value of a game profile, such as its base64 "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) { this(name, value, null); }
}
