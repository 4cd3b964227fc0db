// Stand-in for authlib's Property (the host is served by no registry): the value of one of a game
// profile's properties, such as its base64 "textures".
package com.mojang.authlib.properties;

/**
 * Only the value is kept here, while authlib's Property also holds a name and a signature.
 */
public record Property(String value) {}
