// Stand-in for Minecraft's TagParser (the host is served by no registry): reads a tag written as
// text (SNBT), as /give takes item data: {key:value,...}, lists [a,b], arrays [B;..] [I;..] [L;..],
// strings quoted or bare, numbers with a type suffix (1b 2s 3L 1.5f 2d; bare: int, or double with a
// dot) and true/false as bytes.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    /** Reads one value at the reader's cursor and leaves the cursor after it. */
    public Tag readValue() {
        skipSpace();
        if (!reader.canRead()) throw error("a value");
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        return typed(readBare());
    }

    private CompoundTag readStruct() {
        CompoundTag tag = new CompoundTag();
        expect('{');
        while (!next('}')) {
            skipSpace();
            String key = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'') ? readQuoted() : readBare();
            expect(':');
            tag.put(key, readValue());
            if (!next(',')) {
                expect('}');
                break;
            }
        }
        return tag;
    }

    private Tag readList() {
        expect('[');
        String rest = reader.getRemaining();
        if (rest.length() > 1 && rest.charAt(1) == ';' && "BIL".indexOf(rest.charAt(0)) >= 0) {
            char type = reader.peek();
            reader.skip();
            reader.skip();
            List<Number> values = new ArrayList<>();
            while (!next(']')) {
                // Takes any number and narrows it (300 in [B;] becomes 44); the game accepts only
                // the array's own element type, so [L;1,2] fails there.
                if (!(readValue() instanceof NumericTag n)) throw error("a number");
                values.add(n.getAsNumber());
                if (!next(',')) {
                    expect(']');
                    break;
                }
            }
            return switch (type) {
                case 'B' -> {
                    byte[] b = new byte[values.size()];
                    for (int i = 0; i < b.length; i++) b[i] = values.get(i).byteValue();
                    yield new ByteArrayTag(b);
                }
                case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
                default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
            };
        }
        ListTag list = new ListTag();
        while (!next(']')) {
            // Mixed element types fail with ListTag's UnsupportedOperationException, not a parse
            // error as in the game.
            list.add(readValue());
            if (!next(',')) {
                expect(']');
                break;
            }
        }
        return list;
    }

    private static Tag typed(String s) {
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) return new NumericTag.Of(Tag.TAG_BYTE, (byte) (s.equalsIgnoreCase("true") ? 1 : 0));
        char last = s.isEmpty() ? ' ' : Character.toLowerCase(s.charAt(s.length() - 1));
        String body = s.substring(0, Math.max(0, s.length() - 1));
        try {
            if (INT.matcher(body).matches()) {
                if (last == 'b') return new NumericTag.Of(Tag.TAG_BYTE, Byte.parseByte(body));
                if (last == 's') return new NumericTag.Of(Tag.TAG_SHORT, Short.parseShort(body));
                if (last == 'l') return new NumericTag.Of(Tag.TAG_LONG, Long.parseLong(body));
            }
            if (DOUBLE.matcher(body).matches()) {
                if (last == 'f') return new NumericTag.Of(Tag.TAG_FLOAT, Float.parseFloat(body));
                if (last == 'd') return new NumericTag.Of(Tag.TAG_DOUBLE, Double.parseDouble(body));
            }
            if (INT.matcher(s).matches()) return new NumericTag.Of(Tag.TAG_INT, Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches() && s.contains(".")) return new NumericTag.Of(Tag.TAG_DOUBLE, Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of the type's range: a string, as the game reads it
        }
        return StringTag.valueOf(s);
    }

    /**
     * Accepts any Unicode letter or digit, where the game allows only ASCII letters and digits in
     * bare text.
     */
    private String readBare() {
        skipSpace();
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isLetterOrDigit(reader.peek()) || "_-.+".indexOf(reader.peek()) >= 0)) reader.skip();
        if (reader.getCursor() == start) throw error("a value");
        return reader.getString().substring(start, reader.getCursor());
    }

    private String readQuoted() {
        char quote = reader.peek();
        reader.skip();
        StringBuilder sb = new StringBuilder();
        while (reader.canRead() && reader.peek() != quote) {
            // Any character after a backslash is kept; the game allows only the quote or a
            // backslash there.
            if (reader.peek() == '\\') reader.skip();
            if (!reader.canRead()) break;
            sb.append(reader.peek());
            reader.skip();
        }
        expect(quote);
        return sb.toString();
    }

    private boolean next(char c) {
        skipSpace();
        if (reader.canRead() && reader.peek() == c) {
            reader.skip();
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) throw error("'" + c + "'");
    }

    private void skipSpace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    /**
     * Fails with an unchecked IllegalArgumentException, where the game's parser throws Brigadier's
     * checked CommandSyntaxException.
     */
    private IllegalArgumentException error(String wanted) {
        return new IllegalArgumentException("Expected " + wanted + " at " + reader.getCursor() + ": " + reader.getString());
    }
}
