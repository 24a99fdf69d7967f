// Stand-in for Android's dex loading under Robolectric: the shadow of DexClassLoader itself, so that its instances
// take ShadowBaseDexClassLoader's constructor and findClass.
package standin.robolectric;

import dalvik.system.DexClassLoader;

import org.robolectric.annotation.Implements;

@Implements(DexClassLoader.class)
public class ShadowDexClassLoader extends ShadowBaseDexClassLoader {
}
