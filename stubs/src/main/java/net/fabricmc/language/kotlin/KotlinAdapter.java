// Stand-in for fabric-language-kotlin's language adapter in this project's stand-in host.
package net.fabricmc.language.kotlin;

public final class KotlinAdapter {
    private KotlinAdapter() {
    }

    /** The entrypoint of a Kotlin {@code object} is its single instance. */
    public static Object create(Class<?> type) throws ReflectiveOperationException {
        // Plain classes fail here; fabric-language-kotlin also constructs them.
        return type.getField("INSTANCE").get(null);
    }
}
