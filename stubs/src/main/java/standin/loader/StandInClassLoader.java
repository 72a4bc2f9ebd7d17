// Stands in for the class loading of Fabric Loader (Knot) and NeoForge's FML mod loading: it
// defines the game's and the mod's classes itself, passing each through Mixin's transformer.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The JVM's system class loader ({@code -Djava.system.class.loader=standin.loader.StandInClassLoader}).
 * The JDK and the libraries shared with the host and the test runner are left to the parent; every
 * other class is read from the parent's resources and defined here after Mixin has transformed it.
 * Mixin is booted when the first class is defined.
 */
public final class StandInClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.", "org.junit.",
        "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "standin.loader."
    };

    private boolean booted;

    public StandInClassLoader(ClassLoader parent) {
        super("standin", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = define(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        if (getPlatformClassLoader().getResource(path) != null) {
            return getParent().loadClass(name);
        }
        byte[] bytes = read(path);
        IMixinTransformer transformer = bootMixin();
        if (bytes != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        } else {
            // Mixin generates some classes, such as the copies of a mixin's inner classes.
            bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                return getParent().loadClass(name);
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
            try {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            } catch (IllegalArgumentException definedMeanwhile) {
                // another thread defined it first
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private byte[] read(String path) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(path, e);
        }
    }

    /** Boots Mixin once, with the mixin configs that the mod's metadata names, and returns its transformer. */
    synchronized IMixinTransformer bootMixin() {
        if (!booted) {
            booted = true;
            System.setProperty("mixin.service", StandInMixinService.class.getName());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : Launch.mixinConfigs(getParent())) {
                Mixins.addConfiguration(config);
            }
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
            }
        }
        if (StandInMixinService.transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer");
        }
        return StandInMixinService.transformer;
    }
}
