// Stand-in for Android's dex loading under Robolectric (the app's host here): Robolectric cannot define classes from
// dex, so a DexClassLoader finds the classes of its jar path through a URLClassLoader whose parent is the loader's parent.
// Register with ShadowDexClassLoader in robolectric.properties (shadows=...) or @Config(shadows = ...).
package standin.robolectric;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    @RealObject
    private BaseDexClassLoader realLoader;
    private String dexPath;
    private URLClassLoader jarLoader;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        this.dexPath = dexPath;
        Shadow.invokeConstructor(BaseDexClassLoader.class, realLoader,
                ClassParameter.from(String.class, dexPath), ClassParameter.from(File.class, optimizedDirectory),
                ClassParameter.from(String.class, librarySearchPath), ClassParameter.from(ClassLoader.class, parent));
    }

    @Implementation
    protected synchronized Class<?> findClass(String name) throws ClassNotFoundException {
        if (dexPath == null) {
            throw new ClassNotFoundException(name);
        }
        if (jarLoader == null) {
            String[] paths = dexPath.split(File.pathSeparator);
            URL[] urls = new URL[paths.length];
            try {
                for (int i = 0; i < paths.length; i++) {
                    urls[i] = new File(paths[i]).toURI().toURL();
                }
            } catch (MalformedURLException e) {
                throw new ClassNotFoundException(name, e);
            }
            jarLoader = new URLClassLoader(urls, realLoader.getParent());
        }
        return jarLoader.loadClass(name);
    }
}
