// Stand-in for the device's GPU: the host has no EGL, so libGDX's GL 2.0 check and extension
// queries are answered as by a GL 2.0 device without extensions. Registered in robolectric.properties.
package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    public boolean supportsExtension(String extension) {
        return false;
    }
}
