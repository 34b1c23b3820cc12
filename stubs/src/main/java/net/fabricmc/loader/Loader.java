// Stand-in for the Fabric loader (the host's part): reads fabric.mod.json from the class path,
// runs every "main" entry point, then every "client" one, and prints what got registered.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Loader {
    private static List<Object> started;

    private Loader() {}

    public static void main(String[] args) throws Exception {
        List<Object> started = start();
        System.out.println("Entry points run: " + started.size());
        started.forEach(e -> System.out.println("  " + e.getClass().getName()));
        BuiltInRegistries.report(System.out);
    }

    /**
     * Runs the main entry points, then the client ones, of every fabric.mod.json on the class path;
     * as in the game, only once per process: later calls hand back the entry points already run.
     */
    public static synchronized List<Object> start() throws Exception {
        if (started != null) {
            return started;
        }
        List<String> mains = new ArrayList<>();
        List<String> clients = new ArrayList<>();
        Enumeration<URL> mods = Loader.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            String json = read(mods.nextElement());
            mains.addAll(entrypoints(json, "main"));
            clients.addAll(entrypoints(json, "client"));
        }
        started = new ArrayList<>();
        for (String name : mains) {
            ModInitializer init = (ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
            init.onInitialize();
            started.add(init);
        }
        for (String name : clients) {
            ClientModInitializer init = (ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
            init.onInitializeClient();
            started.add(init);
        }
        return started;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The class names listed under "entrypoints" -> kind, as plain strings or {"value": ...} objects. */
    static List<String> entrypoints(String json, String kind) {
        List<String> names = new ArrayList<>();
        // Takes the first "kind" array found anywhere in the text, not only one under
        // "entrypoints", unlike Fabric, which parses the JSON.
        Matcher list = Pattern.compile("\"" + kind + "\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL).matcher(json);
        if (list.find()) {
            Matcher name = Pattern.compile("\"(?:value\"\\s*:\\s*\")?([\\w.$]+)\"").matcher(list.group(1));
            while (name.find()) {
                names.add(name.group(1));
            }
        }
        return names;
    }
}
