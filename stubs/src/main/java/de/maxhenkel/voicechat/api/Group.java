// Stand-in for the Simple Voice Chat plugin API: a voice group; only its members hear each other.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();

    String getName();

    enum Type { ISOLATED }

    interface Builder {
        Builder setName(String name);

        Builder setType(Type type);

        Builder setHidden(boolean hidden);

        Builder setPersistent(boolean persistent);

        Group build();
    }
}
