// Part of the stand-in host: applies the mod's mixins in the one form the mod uses, a HEAD @Inject,
// called when the stand-in target method runs.
package host;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private record Hook(Object instance, Method method) {}

    private static final Map<String, List<Hook>> HEAD = new HashMap<>();

    static void clear() { HEAD.clear(); }

    /** Reads a mixin config (its package and its "mixins" and "client" lists) and applies each class. */
    static void load(ClassLoader loader, String configName) throws Exception {
        JsonObject config = JsonParser.parseString(Host.read(loader.getResource(configName))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        for (String list : new String[] {"mixins", "client"}) {
            if (!config.has(list)) continue;
            for (JsonElement name : config.getAsJsonArray(list)) apply(loader, pkg + "." + name.getAsString());
        }
    }

    private static void apply(ClassLoader loader, String className) throws Exception {
        String target = mixinTarget(loader, className);
        Class<?> mixin = Class.forName(className, true, loader);
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null || inject.at().length == 0 || !inject.at()[0].value().equals("HEAD")) continue;
            // An instance handler runs on a new mixin object, not on the target object as in
            // Mixin.
            Object instance = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                Constructor<?> constructor = mixin.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }
            method.setAccessible(true);
            for (String name : inject.method()) {
                // Only the method name is matched; any descriptor after the parenthesis is
                // dropped, so overloads share hooks.
                HEAD.computeIfAbsent(target + "." + name.split("\\(")[0], k -> new ArrayList<>()).add(new Hook(instance, method));
            }
        }
    }

    /** The class named by the mixin's @Mixin, which is kept in the class file only. */
    private static String mixinTarget(ClassLoader loader, String className) throws Exception {
        String[] target = {null};
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            // Each value overwrites the last, so only the final class named in
                            // @Mixin is kept.
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) { target[0] = ((Type) value).getClassName(); }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return target[0];
    }

    /** Runs the HEAD injections into {@code target.method} with the method's arguments. */
    public static void head(Class<?> target, String method, Object... args) {
        for (Hook hook : HEAD.getOrDefault(target.getName() + "." + method, List.of())) {
            Object[] withInfo = Arrays.copyOf(args, args.length + 1);
            // The CallbackInfo is never cancellable here, whatever @Inject asks for.
            withInfo[args.length] = new CallbackInfo(method, false);
            try {
                hook.method().invoke(hook.instance(), withInfo);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mixin " + hook.method() + " failed", e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
