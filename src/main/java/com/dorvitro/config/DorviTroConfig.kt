/*
 * Keeps one shared settings object and stores it as pretty-printed JSON in dorvitro.json under the
 * loader's config directory. load reads the file into current, or keeps the defaults when the file
 * is absent, and then calls save. The file is therefore rewritten on every load and gains any
 * fields it lacked. save writes the comment lines that load strips before parsing.
 */
package com.dorvitro.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileWriter
import net.fabricmc.loader.api.FabricLoader

object DorviTroConfig {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val configFile: File =
        FabricLoader.getInstance().configDir.resolve("dorvitro.json").toFile()

    @JvmStatic
    var current = DorviTroConfigData()
        private set

    fun load() {
        if (configFile.exists()) {
            try {
                // Comment lines are stripped before parsing
                val content = configFile.readText().lineSequence()
                    .filterNot { it.trim().startsWith("//") }
                    .joinToString("\n")

                // Gson yields null for empty input, so an empty or comment-only file falls back to
                // defaults.
                current = gson.fromJson(content, DorviTroConfigData::class.java) ?: DorviTroConfigData()
                save()
            } catch (e: Exception) {
                e.printStackTrace()
                // A file that fails to parse is overwritten with whatever current already holds.
                save()
            }
        } else {
            save()
        }
    }

    // Writes the config with explanatory comment lines above the item ID lists
    fun save() {
        try {
            var jsonString = gson.toJson(current)

            // Each replace matches the quoted key and colon, which puts its comment on its own
            // line above that key; the two spaces restore the pretty-printer's indent.
            jsonString = jsonString.replace(
                "\"offhandRenderBlacklist\":",
                "// List of item IDs that look wrong when held offhand. The weapon model is hidden, but the arm still renders. Example: \"somemod:giant_sword\"\n" +
                        "  \"offhandRenderBlacklist\":"
            )

            jsonString = jsonString.replace(
                "\"offhandFullHideBlacklist\":",
                "// List of item IDs to fully hide (arm and all) when held offhand. Unlike the list above, this hides the arm itself too.\n" +
                        "  \"offhandFullHideBlacklist\":"
            )

            jsonString = jsonString.replace(
                "\"mainHandItemsHideOffhand\":",
                "// List of item IDs that hide the offhand arm while held in the MAIN hand. For mods (e.g. gun mods) whose weapons can't be auto-detected. Example: \"tacz:modern_kinetic_gun\"\n" +
                        "  \"mainHandItemsHideOffhand\":"
            )

            FileWriter(configFile).use { writer ->
                writer.write(jsonString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
