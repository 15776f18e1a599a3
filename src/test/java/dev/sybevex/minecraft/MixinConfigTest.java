/*
 * Gathers the mixin config names each loader reads: Fabric's from the mixins array in
 * fabric.mod.json, NeoForge's from [[mixins]] tables in neoforge.mods.toml, and Forge's from the
 * MixinConfigs manifest entry in pom.xml. It then compares every config's listed classes with the
 * .class files in that config's package and passes each listed class to check. check reads the
 * class with ASM and matches its handler signatures against reflected target classes.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** J16: each loader finds its mixin configs where it reads them; they list every class of their package, and each target and handler fits. */
class MixinConfigTest {
    /**
     * One loader serves both the resources and the Class.forName lookups, so configs, mixins and
     * targets all come from the test class path.
     */
    private static final ClassLoader LOADER = MixinConfigTest.class.getClassLoader();

    @Test
    void eachLoaderFindsItsMixinConfigsWhichListEveryMixinWithTargetsAndHandlersThatFit() throws Exception {
        Set<String> fabric = new TreeSet<>();
        JsonParser.parseString(read("fabric.mod.json")).getAsJsonObject().getAsJsonArray("mixins").forEach(c -> fabric.add(c.getAsString()));
        // Captures the quoted value after config = in each [[mixins]] table; a table reading
        // config = "sybevex.mixins.json" yields sybevex.mixins.json.
        Set<String> neoforge = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(read("META-INF/neoforge.mods.toml"))
                .results().map(r -> r.group(1)).collect(Collectors.toCollection(TreeSet::new));
        // Forge reads the jar manifest's MixinConfigs (written by the jar plugin), never a [[mixins]] table.
        Matcher manifest = Pattern.compile("<MixinConfigs>([^<]+)</MixinConfigs>").matcher(Files.readString(Path.of("pom.xml")));
        // find must succeed before group(1) is read further down.
        assertTrue(manifest.find(), "no MixinConfigs in the jar manifest");
        assertFalse(read("META-INF/mods.toml").contains("[[mixins]]"));
        assertEquals(Set.of("sybevex.mixins.json", "sybevex.fabric.mixins.json"), fabric);
        assertEquals(Set.of("sybevex.mixins.json", "sybevex.neoforge.mixins.json"), neoforge);
        // The manifest value is split on commas without trimming, so each name must sit directly
        // between commas.
        assertEquals(Set.of("sybevex.mixins.json"), Set.of(manifest.group(1).split(",")));
        // The union is a set, so the config shared by Fabric and NeoForge is checked only once.
        Set<String> configs = new TreeSet<>(fabric);
        configs.addAll(neoforge);
        for (String config : configs) {
            JsonObject json = JsonParser.parseString(read(config)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            Set<String> listed = new TreeSet<>();
            // Each side array is optional, and its names are relative to the config's package.
            for (String side : List.of("mixins", "client", "server"))
                if (json.has(side)) json.getAsJsonArray(side).forEach(name -> listed.add(pkg + "." + name.getAsString()));
            // The package is resolved to a directory through its resource URL, which needs the
            // classes to sit in a file-system folder on the class path.
            Path dir = Path.of(LOADER.getResource(pkg.replace('.', '/')).toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                // Every .class file below the package counts, and subfolders become dotted names:
                // client/Hud.class gives pkg.client.Hud, after dropping the six characters of
                // ".class".
                assertEquals(listed, files.map(f -> dir.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .map(f -> pkg + "." + f.substring(0, f.length() - 6).replace(File.separatorChar, '.')).collect(Collectors.toCollection(TreeSet::new)));
            }
            for (String mixin : listed) check(mixin);
        }
    }

    private static void check(String mixin) throws Exception {
        // The class is loaded without running its static initializers; loading fails if it cannot
        // be found or defined.
        Class.forName(mixin, false, LOADER);
        byte[] bytes;
        try (InputStream in = LOADER.getResourceAsStream(mixin.replace('.', '/') + ".class")) { bytes = in.readAllBytes(); }
        ClassNode node = new ClassNode();
        // SKIP_CODE drops method bodies; only the descriptors and annotations are read.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode method : node.methods) for (AnnotationNode a : all(method.visibleAnnotations)) {
            if (!a.desc.endsWith("/WrapOperation;")) continue;
            // The handler takes the wrapped call's receiver and arguments, then the Operation.
            String call = (String) values((AnnotationNode) ((List<?>) values(a).get("at")).getFirst()).get("target");
            // The owner is the text between the leading L and the first semicolon.
            List<Type> wrapped = new ArrayList<>(List.of(Type.getObjectType(call.substring(1, call.indexOf(';')))));
            wrapped.addAll(List.of(Type.getArgumentTypes(call.substring(call.indexOf('(')))));
            wrapped.add(Type.getType(Operation.class));
            assertEquals(wrapped, List.of(Type.getArgumentTypes(method.desc)), mixin + "." + method.name);
        }
        // A @Pseudo mixin's targets are not resolved or compared.
        if (find(node.invisibleAnnotations, "Pseudo") != null) return; // Sophisticated Core is absent here
        // ASM stores the class targets in the Mixin value as Type objects.
        List<?> targets = (List<?>) values(find(node.invisibleAnnotations, "Mixin")).get("value");
        assertFalse(targets.isEmpty(), mixin);
        for (Object type : targets) for (MethodNode method : node.methods) for (AnnotationNode a : all(method.visibleAnnotations)) {
            // Each target is loaded through this test class's own loader, and its static
            // initializers run.
            Class<?> target = Class.forName(((Type) type).getClassName());
            Map<String, Object> v = values(a);
            if (a.desc.endsWith("/Accessor;"))
                assertEquals(Type.getType(target.getDeclaredField((String) v.get("value")).getType()), Type.getReturnType(method.desc), mixin + "." + method.name);
            // Annotations without a method attribute give an empty list and skip the method
            // checks.
            for (Object name : (List<?>) v.getOrDefault("method", List.of())) {
                // A name matches either the bare method name or the name plus its descriptor. With
                // overloads, a bare name takes the first declared method that reflection returns.
                Method found = Arrays.stream(target.getDeclaredMethods()).filter(m -> name.equals(m.getName())
                        || name.equals(m.getName() + Type.getMethodDescriptor(m))).findFirst().orElse(null);
                assertNotNull(found, mixin + " -> " + target.getName() + "." + name);
                List<Type> handler = List.of(Type.getArgumentTypes(method.desc)), params = List.of(Type.getArgumentTypes(found));
                if (a.desc.endsWith("/Inject;")) // the target's parameters, then the callback
                    assertEquals(params, handler.subList(0, handler.size() - 1), mixin + "." + method.name);
                if (a.desc.endsWith("/ModifyVariable;")) // one of the target's parameters, handed back
                    assertTrue(params.contains(Type.getReturnType(method.desc)) && handler.equals(List.of(Type.getReturnType(method.desc))), mixin + "." + method.name);
            }
        }
    }

    /**
     * ASM leaves an annotation list null when there are none, and this turns that into an empty
     * list.
     */
    private static List<AnnotationNode> all(List<AnnotationNode> annotations) { return annotations == null ? List.of() : annotations; }

    private static AnnotationNode find(List<AnnotationNode> annotations, String name) {
        // Only the simple name at the end of the descriptor is compared, so an annotation of that
        // name from any package matches.
        return all(annotations).stream().filter(a -> a.desc.endsWith("/" + name + ";")).findFirst().orElse(null);
    }

    private static Map<String, Object> values(AnnotationNode annotation) {
        Map<String, Object> map = new HashMap<>();
        // ASM keeps annotation values as one flat list alternating name and value, for example
        // [value, [Type], remap, false], which becomes {value=[Type], remap=false}; null values
        // give an empty map.
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) map.put((String) annotation.values.get(i), annotation.values.get(i + 1));
        return map;
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = LOADER.getResourceAsStream(resource)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}
