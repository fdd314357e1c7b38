/* Stand-in for Forge 47 (Minecraft 1.20.1), not Forge: only what BelroDor and its host call. */
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

/** Loads a mod as Forge does: constructs its @Mod class, then registers its package's event subscribers. */
public class FMLModContainer {

    /** Client and server subscribers alike, as in single player. */
    public static Object constructMod(Class<?> modClass) throws Exception {
        Object mod = modClass.getConstructor().newInstance();
        ClassLoader loader = modClass.getClassLoader();
        String path = modClass.getPackageName().replace('.', '/');
        for (URL root : Collections.list(loader.getResources(path))) {
            String[] files = new File(root.toURI()).list((dir, name) -> name.endsWith(".class"));
            Arrays.sort(files);
            for (String file : files) {
                Class<?> type = Class.forName(modClass.getPackageName() + "." + file.replace(".class", ""), false, loader);
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber == null) continue;
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        return mod;
    }
}
