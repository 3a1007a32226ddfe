// Stand-in for the router's launcher, which finds its routes by scanning dex files that the JVM
// has not: it finds the @Route providers among the application's own classes by the annotation
// their class files carry, and runs the generated ...$$ARouter$$Autowired injectors.
package c.a.a.a.c;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class a {
    private static final String TAG = "Router";
    private static final byte[] ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;"
            .getBytes(StandardCharsets.UTF_8);
    private static a instance;
    private static boolean log;
    private static boolean debug;
    private final Application application;
    private final List<Class<?>> providers = new ArrayList<>();
    private final Map<Class<?>, IProvider> created = new HashMap<>();

    private a(Application application) {
        this.application = application;
    }

    /** Logs what the router finds. */
    public static void q() {
        log = true;
    }

    /** Reports targets that have no injector. */
    public static void p() {
        debug = true;
    }

    public static synchronized void j(Application application) {
        instance = new a(application);
        try {
            instance.scan();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("router init failed", e);
        }
    }

    public static a i() {
        // Here an uninitialised call throws IllegalStateException, whereas the router throws its
        // own init exception.
        if (instance == null) {
            throw new IllegalStateException("router is not initialised");
        }
        return instance;
    }

    /** Runs the injector generated for the target's class, if there is one. */
    public void k(Object target) {
        try {
            Class<?> syringe = Class.forName(target.getClass().getName() + "$$ARouter$$Autowired",
                    true, target.getClass().getClassLoader());
            ((ISyringe) syringe.getDeclaredConstructor().newInstance()).inject(target);
        } catch (ClassNotFoundException e) {
            if (debug) Log.w(TAG, "no injector for " + target.getClass().getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one provider of the given type, created and initialised on first use; null if none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T o(Class<? extends T> service) {
        // The router looks a provider up in its generated index by the service's name. This
        // instead returns the first scanned provider class assignable to the type, so with two
        // implementations the class-path scan order decides which one comes back.
        for (Class<?> provider : providers) {
            if (service.isAssignableFrom(provider)) {
                IProvider instance = created.get(provider);
                if (instance == null) {
                    try {
                        instance = (IProvider) provider.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    instance.init(application);
                    created.put(provider, instance);
                }
                return (T) instance;
            }
        }
        return null;
    }

    private void scan() throws IOException, URISyntaxException {
        ClassLoader loader = application.getClass().getClassLoader();
        String root = application.getClass().getPackage().getName().replace('.', '/');
        for (URL url : Collections.list(loader.getResources(root))) {
            List<String> names = new ArrayList<>();
            if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().startsWith(root) && entry.getName().endsWith(".class")
                            && isRoute(jar.getInputStream(entry))) {
                        names.add(entry.getName());
                    }
                }
            } else {
                Path dir = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (file.toString().endsWith(".class") && isRoute(Files.newInputStream(file))) {
                            names.add(root + "/" + dir.relativize(file).toString().replace('\\', '/'));
                        }
                    }
                }
            }
            for (String name : names) {
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                    if (IProvider.class.isAssignableFrom(type)) {
                        providers.add(type);
                        if (log) Log.i(TAG, "provider " + type.getName());
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean isRoute(InputStream in) throws IOException {
        byte[] bytes;
        try (InputStream stream = in) {
            bytes = stream.readAllBytes();
        }
        outer:
        for (int i = 0; i <= bytes.length - ROUTE.length; i++) {
            for (int j = 0; j < ROUTE.length; j++) {
                if (bytes[i + j] != ROUTE[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
