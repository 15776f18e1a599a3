package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** J16: the loaders' metadata files name mixin configs that list every class of their package, and each target exists. */
class MixinConfigTest {
    private static final ClassLoader LOADER = MixinConfigTest.class.getClassLoader();

    @Test
    void mixinConfigsListEveryMixinAndTheTargetsExistWithTheirDescriptors() throws Exception {
        Set<String> configs = new TreeSet<>();
        for (String meta : List.of("fabric.mod.json", "META-INF/mods.toml", "META-INF/neoforge.mods.toml"))
            Pattern.compile("sybevex[\\w.]*\\.mixins\\.json").matcher(read(meta)).results().map(MatchResult::group).forEach(configs::add);
        assertEquals(3, configs.size(), configs::toString);
        for (String config : configs) {
            JsonObject json = JsonParser.parseString(read(config)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            Set<String> listed = new TreeSet<>();
            for (String side : List.of("mixins", "client", "server"))
                if (json.has(side)) json.getAsJsonArray(side).forEach(name -> listed.add(pkg + "." + name.getAsString()));
            Path dir = Path.of(LOADER.getResource(pkg.replace('.', '/')).toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                assertEquals(listed, files.map(f -> dir.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .map(f -> pkg + "." + f.substring(0, f.length() - 6).replace(File.separatorChar, '.')).collect(Collectors.toCollection(TreeSet::new)));
            }
            for (String mixin : listed) check(mixin);
        }
    }

    private static void check(String mixin) throws Exception {
        Class.forName(mixin, false, LOADER);
        byte[] bytes;
        try (InputStream in = LOADER.getResourceAsStream(mixin.replace('.', '/') + ".class")) { bytes = in.readAllBytes(); }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        if (find(node.invisibleAnnotations, "Pseudo") != null) return; // Sophisticated Core is absent here
        List<?> targets = (List<?>) values(find(node.invisibleAnnotations, "Mixin")).get("value");
        assertFalse(targets.isEmpty(), mixin);
        for (Object type : targets) for (MethodNode method : node.methods) for (AnnotationNode a : all(method.visibleAnnotations)) {
            Class<?> target = Class.forName(((Type) type).getClassName());
            Map<String, Object> v = values(a);
            if (a.desc.endsWith("/Accessor;")) assertNotNull(target.getDeclaredField((String) v.get("value")));
            for (Object name : (List<?>) v.getOrDefault("method", List.of()))
                assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> name.equals(m.getName())
                        || name.equals(m.getName() + Type.getMethodDescriptor(m))), mixin + " -> " + target.getName() + "." + name);
        }
    }

    private static List<AnnotationNode> all(List<AnnotationNode> annotations) { return annotations == null ? List.of() : annotations; }

    private static AnnotationNode find(List<AnnotationNode> annotations, String name) {
        return all(annotations).stream().filter(a -> a.desc.endsWith("/" + name + ";")).findFirst().orElse(null);
    }

    private static Map<String, Object> values(AnnotationNode annotation) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) map.put((String) annotation.values.get(i), annotation.values.get(i + 1));
        return map;
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = LOADER.getResourceAsStream(resource)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}
