// Stand-in for the device's GPU and GL thread: a GL that draws nothing but answers what libGDX
// asks of a driver, and frames driven on the main thread by the host's clock.
package host;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

public class Gpu {

    public static final GL20 GL = (GL20) Proxy.newProxyInstance(Gpu.class.getClassLoader(),
            new Class<?>[]{GL20.class, javax.microedition.khronos.opengles.GL10.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                    return 1;
                }
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer
                        && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                    ((IntBuffer) args[2]).put(0, 1);
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == String.class) return "";
                return null;
            });

    /** The surface appears: GL is set and the game's create() and resize() run. */
    public static void surface(Activity activity) {
        Gdx.gl = GL;
        Gdx.gl20 = GL;
        graphics(activity).onSurfaceChanged((javax.microedition.khronos.opengles.GL10) GL, 1080, 1920);
    }

    /** One frame after the main looper's clock moved on by 16 ms: the game's render() runs. */
    public static void frame(Activity activity) {
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        Gdx.gl = GL;
        Gdx.gl20 = GL;
        graphics(activity).onDrawFrame((javax.microedition.khronos.opengles.GL10) GL);
    }

    /** Frames for the given time of the host's clock. */
    public static void run(Activity activity, Duration time) {
        for (long t = 0; t < time.toMillis(); t += 16) {
            frame(activity);
        }
    }

    private static AndroidGraphics graphics(Activity activity) {
        return (AndroidGraphics) ((AndroidApplication) activity).getGraphics();
    }
}
