// Stand-in helper (no counterpart in the game): finds the files of the packs on the class path, that is the
// assets/ and data/ folders of every class-path directory and jar, the way the game's pack repository finds them.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public final class ClasspathResources {
    private ClasspathResources() {
    }

    // The class-path entries (folders or jars) that hold a <type>/ folder, asked of the class loader, so that they
    // are found however the class path was given (java.class.path, Maven's exec:java loader, surefire's manifest jar).
    private static List<File> roots(String type) {
        Set<File> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = ClasspathResources.class.getClassLoader().getResources(type);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(new File(url.toURI()).getParentFile());
                } else if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                    roots.add(new File(new URL(file).toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            // An entry that cannot be read holds no pack.
        }
        return new ArrayList<>(roots);
    }

    // Every namespace that has a folder under <type>/ ("assets" or "data").
    public static List<String> namespaces(String type) {
        TreeSet<String> names = new TreeSet<>();
        for (File root : roots(type)) {
            if (root.isDirectory()) {
                File[] dirs = new File(root, type).listFiles(File::isDirectory);
                if (dirs != null) {
                    for (File d : dirs) {
                        names.add(d.getName());
                    }
                }
            } else if (root.isFile() && root.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(type + "/")) {
                            String rest = name.substring(type.length() + 1);
                            int slash = rest.indexOf('/');
                            if (slash > 0) {
                                names.add(rest.substring(0, slash));
                            }
                        }
                    }
                } catch (IOException e) {
                    // An unreadable jar holds no pack.
                }
            }
        }
        return new ArrayList<>(names);
    }

    // Files under <type>/<namespace>/<folder>/, keyed by <namespace>:<folder>/<rest of the path>, that the filter keeps.
    public static Map<ResourceLocation, Resource> list(String type, String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (File root : roots(type)) {
            if (root.isDirectory()) {
                File typeDir = new File(root, type);
                File[] nsDirs = typeDir.listFiles(File::isDirectory);
                if (nsDirs == null) {
                    continue;
                }
                for (File nsDir : nsDirs) {
                    Path base = nsDir.toPath();
                    Path start = base.resolve(folder);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(start)) {
                        files.filter(Files::isRegularFile).forEach(p -> {
                            String path = base.relativize(p).toString().replace(File.separatorChar, '/');
                            ResourceLocation id = ResourceLocation.m_135820_(nsDir.getName() + ":" + path);
                            if (id != null && filter.test(id)) {
                                found.putIfAbsent(id, new Resource(() -> Files.newInputStream(p)));
                            }
                        });
                    } catch (IOException e) {
                        // An unreadable folder adds nothing.
                    }
                }
            } else if (root.isFile() && root.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (entry.isDirectory() || !name.startsWith(type + "/")) {
                            continue;
                        }
                        String rest = name.substring(type.length() + 1);
                        int slash = rest.indexOf('/');
                        if (slash <= 0 || !rest.startsWith(folder + "/", slash + 1)) {
                            continue;
                        }
                        ResourceLocation id = ResourceLocation.m_135820_(rest.substring(0, slash) + ":" + rest.substring(slash + 1));
                        if (id != null && filter.test(id)) {
                            File jarFile = root;
                            found.putIfAbsent(id, new Resource(() -> {
                                JarFile open = new JarFile(jarFile);
                                return new java.io.FilterInputStream(open.getInputStream(open.getEntry(name))) {
                                    @Override
                                    public void close() throws IOException {
                                        super.close();
                                        open.close();
                                    }
                                };
                            }));
                        }
                    }
                } catch (IOException e) {
                    // An unreadable jar holds no pack.
                }
            }
        }
        return found;
    }
}
