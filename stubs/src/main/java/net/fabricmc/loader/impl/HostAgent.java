// Stand-in for part of Fabric Loader in this project's stand-in host: a Java agent that runs the real Mixin
// on each class the system class loader loads.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Fabric Loader applies Mixin inside its own class loader rather than through a Java agent.
 */
public final class HostAgent implements ClassFileTransformer {
    /** Libraries and the loader itself: never mixin targets, and transforming them would recurse. */
    private static final String[] SKIP = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "kotlin.", "org.spongepowered.", "org.objectweb.",
        "com.google.", "com.llamalad7.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
        "org.lwjgl.", "org.jspecify.", "net.fabricmc.loader.", "net.fabricmc.language."
    };
    /** Every mixin class the added configs name. */
    private static final List<String> MIXINS = new ArrayList<>();

    private final IMixinTransformer transformer;

    private HostAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        // MixinExtras registers itself with the active transformer, so that has to exist first.
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        for (JsonObject mod : FabricLoaderImpl.mods().values()) {
            if (mod.has("mixins")) {
                for (JsonElement e : mod.getAsJsonArray("mixins")) { // client ones too: the client runs here
                    addConfig(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new HostAgent(transformer));
    }

    private static void addConfig(String config) {
        URL url = ClassLoader.getSystemResource(config);
        if (url == null) {
            throw new IllegalStateException("Mixin config not found: " + config);
        }
        JsonObject json = FabricLoaderImpl.readJson(url);
        for (String side : List.of("mixins", "client", "server")) {
            if (json.has(side)) {
                for (JsonElement mixin : json.getAsJsonArray(side)) {
                    MIXINS.add(json.get("package").getAsString() + "." + mixin.getAsString());
                }
            }
        }
        Mixins.addConfiguration(config);
    }

    /** Mixin records an applied mixin on the mixin's own ClassInfo, not on the target's. */
    static Set<String> appliedMixins() {
        Set<String> applied = new TreeSet<>();
        for (String mixin : MIXINS) {
            ClassInfo info = ClassInfo.fromCache(mixin);
            if (info != null && !info.getAppliedMixins().isEmpty()) {
                applied.add(mixin);
            }
        }
        return applied;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (loader != ClassLoader.getSystemClassLoader() || className == null) {
            return null;
        }
        String name = className.replace('/', '.');
        for (String prefix : SKIP) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        try {
            byte[] result = transformer.transformClassBytes(name, name, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            // The JVM would ignore this and load the class untransformed: a mixin must never be skipped quietly.
            System.err.println("Mixin failed on " + name + ":");
            t.printStackTrace();
            System.err.flush();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
