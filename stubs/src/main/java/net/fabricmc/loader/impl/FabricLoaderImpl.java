// Stand-in for part of Fabric Loader in this project's stand-in host: finds the mods and runs their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.language.kotlin.KotlinAdapter;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Runs entrypoints from every fabric.mod.json on the class path with none of the dependency,
 * version or environment checks that Fabric Loader makes.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<String> modIds = new ArrayList<>();
    private final List<String> entrypointsCalled = new ArrayList<>();
    private boolean launched;

    private FabricLoaderImpl() { }

    /** System property {@code host.configDir}, default {@code config} in the working directory; created if missing. */
    @Override
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("host.configDir", "config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Calls every mod's {@code main} entrypoints, then every {@code client} one; later calls do nothing. */
    public synchronized void launch() {
        if (launched) {
            return;
        }
        launched = true;
        Map<String, JsonObject> mods = mods();
        modIds.addAll(mods.keySet());
        for (JsonObject mod : mods.values()) {
            callEntrypoints(mod, "main", entry -> ((ModInitializer) entry).onInitialize());
        }
        for (JsonObject mod : mods.values()) {
            // Client entrypoints always run here; Fabric Loader runs them only when launched as a
            // client.
            callEntrypoints(mod, "client", entry -> ((ClientModInitializer) entry).onInitializeClient());
        }
    }

    public synchronized List<String> modIds() { return List.copyOf(modIds); }

    /** Entries like {@code "main: com.dorvitro.DorviTro"}, in call order. */
    public synchronized List<String> entrypointsCalled() { return List.copyOf(entrypointsCalled); }

    /** Fully qualified names of the mixins applied so far (a sorted snapshot). */
    public Set<String> appliedMixins() { return HostAgent.appliedMixins(); }

    /** Every fabric.mod.json on the class path, by mod id. */
    static Map<String, JsonObject> mods() {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod = readJson(url);
                mods.put(mod.get("id").getAsString(), mod);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    static JsonObject readJson(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void callEntrypoints(JsonObject mod, String key, Consumer<Object> call) {
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(key)) {
            return;
        }
        for (JsonElement e : all.getAsJsonArray(key)) {
            String adapter = e.isJsonObject() && e.getAsJsonObject().has("adapter")
                    ? e.getAsJsonObject().get("adapter").getAsString() : "default";
            // Only a class name works here; Fabric Loader's default adapter also takes
            // Class::field and Class::method references.
            String value = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            Object entry;
            try {
                Class<?> type = Class.forName(value, true, ClassLoader.getSystemClassLoader());
                entry = switch (adapter) {
                    case "default" -> type.getDeclaredConstructor().newInstance();
                    case "kotlin" -> KotlinAdapter.create(type);
                    default -> throw new IllegalStateException("Unknown language adapter " + adapter + " for " + value);
                };
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create entrypoint " + key + ": " + value, ex);
            }
            call.accept(entry);
            entrypointsCalled.add(key + ": " + value);
        }
    }
}
