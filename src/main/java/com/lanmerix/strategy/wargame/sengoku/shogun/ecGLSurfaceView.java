/*
 * Hosts the game's OpenGL surface and turns touches into renderer calls. The constructor picks the
 * ES client version, and on an emulator it also picks an RGBA8888 config with a 16-bit depth
 * buffer. SetActivity and then SetRenderer must be called in that order, so the new ecRenderer
 * receives the activity before rendering starts. Each touch becomes a (type, x, y, pointer flag)
 * call on the renderer, queued onto the GL thread with queueEvent so the renderer's native calls
 * stay on that thread. The nested ConfigChooser and ContextFactory implement EGL hooks for a
 * multisampled RGB565 config and a version-3 context.
 */
package com.lanmerix.strategy.wargame.sengoku.shogun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ecGLSurfaceView extends GLSurfaceView{
    /**
     * When true, ES 3 is requested only if the device reports support for it; otherwise ES 2 is
     * used.
     */
    static final boolean USE_OPEN_GL_ES_3 = true;
    /**
     * Created by SetRenderer; the touch runnables use it, so SetRenderer must run before input
     * arrives.
     */
    ecRenderer mRenderer;
    private WSActivity mWSActivity;

    public ecGLSurfaceView(Context context) {
        this(context, null);
    }

    public ecGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * reqGlEsVersion packs the major version into its upper 16 bits, so comparing against 0x30000
     * accepts 3.0 and later. Without an ActivityManager the device is treated as ES 2 only.
     */
    private boolean isSupportES3(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            return info.reqGlEsVersion >= 0x30000;      // Opengl ES 3.0以上
        }
        return false;
    }

    /**
     * Runs from the constructor, so both EGL settings are applied before setRenderer, which
     * GLSurfaceView requires.
     */
    private void init(Context context) {
        if (isAndroidEmulator())
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);//depth buffer 16 on emulator
        if (USE_OPEN_GL_ES_3 && isSupportES3(context)) {
            //设备支持才使用OpenGL ES 3.0
            setEGLContextClientVersion(3);//OpenGL Es 3.0
        }
        else {
            setEGLContextClientVersion(2);//OpenGL Es 2.0
        }
    }

    public void SetActivity(WSActivity _activity) {
        this.mWSActivity = _activity;
    }

    /**
     * Call after SetActivity, because the activity is handed to the renderer here; setRenderer
     * also starts the GL thread.
     */
    public void SetRenderer() {
        mRenderer = new ecRenderer();
        mRenderer.SetActivity(mWSActivity);
        setRenderer(mRenderer);
    }

    /**
     * Matches product names such as "sdk", "google_sdk" or "sdk_gphone_x86".
     */
    private static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }

    /**
     * Asks EGL for a matching config in two passes. The first pass only counts the matches, and
     * the second pass fills an array of that size.
     */
    public static class ConfigChooser implements EGLConfigChooser {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Request a 16bit (RGB565) framebuffer with 4x multisampling
            int[] s_configAttribs2 = {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };

            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            return configs[0];
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);

        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Renderer type codes are 0 for down, 1 for up and 2 for move. The last argument is 1 only
     * when the first finger goes down. Coordinates are copied into finals now because the runnable
     * runs later on the GL thread. Always returns true so the view keeps receiving the rest of the
     * gesture.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        int pointNum = event.getPointerCount();
        int actionType = event.getAction() & MotionEvent.ACTION_MASK;
        // The bits above ACTION_MASK hold the pointer index. For example, action 0x0105 gives type
        // ACTION_POINTER_DOWN (5) and index 1, which is then used for getX and getY.
        int pID = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN: {
                performClick();
                final float point_x = event.getX(0);
                final float point_y = event.getY(0);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouch(0, point_x, point_y, 1);
                    }
                });

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                performClick();
                final float point_x = event.getX(pID);
                final float point_y = event.getY(pID);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouch(0, point_x, point_y, 0);
                    }
                });
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                performClick();
                // Each pointer's position is queued as a separate move, all with pointer flag 0.
                for (int i = 0; i < pointNum; i++) {
                    final float point_x = event.getX(i);
                    final float point_y = event.getY(i);
                    queueEvent(new Runnable() {
                        public void run() {
                            mRenderer.onTouch(2, point_x, point_y, 0);
                        }
                    });
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                performClick();
                //取到第一个点 就是最后的那个
                final float point_x = event.getX(0);
                final float point_y = event.getY(0);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouch(1, point_x, point_y, 0);
                    }
                });

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                performClick();
                final float point_x = event.getX(pID);
                final float point_y = event.getY(pID);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouch(1, point_x, point_y, 0);
                    }
                });
                break;
            }
            // An outside touch is reported to the renderer in the same way as a release.
            case MotionEvent.ACTION_OUTSIDE: {
                performClick();
                final float point_x = event.getX(pID);
                final float point_y = event.getY(pID);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouch(1, point_x, point_y, 0);
                    }
                });
                break;
            }
            default:
                break;
        }

        return true;
    }
}
