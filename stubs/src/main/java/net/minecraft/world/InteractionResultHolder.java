// Stand-in for Minecraft's InteractionResultHolder (the host is served by no registry).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;

    /**
     * Drops [object], and there is no getObject to read it back, unlike the game's class.
     */
    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; }

    public static <T> InteractionResultHolder<T> success(T t) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, t); }

    public static <T> InteractionResultHolder<T> consume(T t) { return new InteractionResultHolder<>(InteractionResult.CONSUME, t); }

    public static <T> InteractionResultHolder<T> pass(T t) { return new InteractionResultHolder<>(InteractionResult.PASS, t); }

    public static <T> InteractionResultHolder<T> fail(T t) { return new InteractionResultHolder<>(InteractionResult.FAIL, t); }

    public static <T> InteractionResultHolder<T> sidedSuccess(T t, boolean clientSide) {
        return clientSide ? success(t) : consume(t);
    }

    public InteractionResult getResult() { return result; }
}
