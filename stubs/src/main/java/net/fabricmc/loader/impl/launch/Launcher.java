// Stand-in for Fabric Loader's start (not the real Fabric Loader): applies the mod's mixins and starts the client.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Boots Mixin with {@link LaunchMixinService}, adds the mixin configs that fabric.mod.json lists, force-loads every
 * mixin target (a mixin that fails to apply stops the start) and calls net.minecraft.client.main.Main through the
 * transforming loader. Args: [gameDir (default ".")] [sessionFile (default: standard input)].
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        System.setProperty("mixin.service", LaunchMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        JsonObject mod;
        try (Reader reader = new InputStreamReader(
                Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        // Configs belong to the DEFAULT phase; without these steps no mixin is applied (and nothing says so).
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        LaunchMixinService service = (LaunchMixinService) org.spongepowered.asm.service.MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        TransformingClassLoader loader = new TransformingClassLoader(Launcher.class.getClassLoader(), transformer);
        service.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        transformer.audit(MixinEnvironment.getCurrentEnvironment());

        List<String> mainArgs = new ArrayList<>(List.of(args.length > 0 ? args[0] : ".", args.length > 1 ? args[1] : "-"));
        mod.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(entry -> mainArgs.add(entry.getAsString()));
        try {
            Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class)
                    .invoke(null, (Object) mainArgs.toArray(String[]::new));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
