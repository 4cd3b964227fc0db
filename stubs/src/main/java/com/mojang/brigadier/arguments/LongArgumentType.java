// Stand-in for Brigadier's LongArgumentType (the host is served by no registry).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }

    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    @Override public Long parse(StringReader reader) throws CommandSyntaxException {
        long v = reader.readLong();
        // Brigadier moves the cursor back to the number's start before either range error; this
        // stub leaves it past the number.
        if (v < min) throw new CommandSyntaxException("Long must not be less than " + min + ", found " + v);
        if (v > max) throw new CommandSyntaxException("Long must not be more than " + max + ", found " + v);
        return v;
    }
}
