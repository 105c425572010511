package kotlinx.coroutines.debug.internal;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Each method forwards its single Continuation argument, unchanged, to the method on l.a with the
 * matching letter.
 */
public final class n {
    @NotNull
    public static final <T> Continuation<T> a(@NotNull Continuation<? super T> completion) {
        return l.a.K(completion);
    }

    public static final void b(@NotNull Continuation<?> frame) {
        l.a.L(frame);
    }

    public static final void c(@NotNull Continuation<?> frame) {
        l.a.M(frame);
    }
}
