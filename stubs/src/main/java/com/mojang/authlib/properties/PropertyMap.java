// Stand-in for authlib's PropertyMap (the host is served by no registry): a profile's properties,
// several per name.
package com.mojang.authlib.properties;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    /**
     * Nothing can ever be added to this map, so get always returns an empty list, unlike authlib's
     * map, which can be filled.
     */
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public Collection<Property> get(String name) { return map.getOrDefault(name, List.of()); }
}
