/*
 * Hosts the game on an Android SurfaceView. The first surfaceCreated builds a GameCanvas and
 * pushes a LogoScreen onto it. Key, touch and update calls are then forwarded to that engine, so
 * they need surfaceCreated to have run first. Keys are converted to negative action codes, and
 * touches become press, drag and release calls. drawFrame locks the surface, exposes the canvas
 * through a shared Renderer, lets the engine draw and posts the result. The static instance field
 * holds the most recently constructed view.
 */
package app.view;

import app.game.GameCanvas;
import app.graphics.Renderer;
import app.screens.LogoScreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    public static GameView instance;

    private GameCanvas engine;

    private Renderer graphics;

    private SurfaceHolder holder;
    private Context context;
    private Paint paint;
    private boolean active;
    private int[] touchPoints;
    /**
     * Surface size in pixels, set on surface creation and updated by every surfaceChanged.
     */
    public int screenWidth;
    public int screenHeight;

    public GameView(Context context) {
        super(context);
        this.graphics = new Renderer();
        this.paint = new Paint();
        this.active = true;
        this.touchPoints = new int[10];
        this.context = context;
        instance = this;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    /**
     * Maps a key to a negative action code: up -1, down -2, left -3, right -4, centre and enter
     * both -5, the soft keys -6 (left, secondary) and -7 (right, tertiary), anything else 0.
     */
    private static int keyToAction(KeyEvent key) {
        switch (key.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return -5;
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -7;
            // Back exits the whole process on key-down, before keyPressed is reached.
            case KeyEvent.KEYCODE_BACK:
                System.exit(0);
                return 0;
        }

        return 0;
    }

    /**
     * Locks the whole surface, then lets the engine draw by giving it the Renderer, whose canvas
     * field now points at the locked canvas. The canvas is posted whenever it was locked, even if
     * the engine does not exist yet, and the finally block makes sure a drawing exception does not
     * leave the surface locked.
     */
    public final void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = this.holder.lockCanvas(null);
            if ((canvas != null) && (this.engine != null)) {
                // The Renderer is reused across frames, so its canvas field is swapped under the
                // holder lock.
                synchronized (this.holder) {
                    this.graphics.canvas = canvas;
                    this.engine.setGraphics(this.graphics);
                }
            }
        } finally {
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public final void update() {
        this.engine.openMenu();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Presses go to keyPressed and releases to keyReleased; returning true consumes
        // every key, including unmapped ones.
        this.engine.keyPressed(keyToAction(event));
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        this.engine.keyReleased(keyToAction(event));
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.e("XY", x + " , " + y);
        // Reset on every event, so the engine sees 1 only during the second-pointer down or up
        // that sets it.
        this.engine.secondPointerEvent = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // A primary-pointer press, in either form, is reported at the event's default
            // coordinates.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                this.engine.pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                this.engine.pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_1_UP:
                this.engine.pointerReleased();
                break;
            // Index 1 coordinates are fetched through getX(int) and getY(int) by reflection. If
            // lookup or invocation throws, the exception is printed and the press is reported at
            // the primary pointer's coordinates.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                this.engine.secondPointerEvent = 1;
                // second pointer coordinates, looked up by reflection
                try {
                    final Method getXMethod = MotionEvent.class.getMethod("getX", new Class[] { int.class });
                    Object result = null;
                    if (getXMethod != null) {
                        result = getXMethod.invoke(event, new Object[] { Integer.valueOf(1) });
                        if (result instanceof Number) {
                            x = ((Number) result).intValue();
                        }
                    }
                    final Method getYMethod = MotionEvent.class.getMethod("getY", new Class[] { int.class });
                    result = null;
                    if (getYMethod != null) {
                        result = getYMethod.invoke(event, new Object[] { Integer.valueOf(1) });
                        if (result instanceof Number) {
                            y = ((Number) result).intValue();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.engine.pointerPressed(x, y);
                break;
            // pointerReleased takes no coordinates, so this release is told apart from a primary
            // one only by secondPointerEvent being 1.
            case MotionEvent.ACTION_POINTER_2_UP:
                this.engine.secondPointerEvent = 1;
                try {
                    Method method = MotionEvent.class.getMethod("getX", new Class[] { int.class });
                    Object result = null;
                    if (method != null) {
                        result = method.invoke(event, new Object[] { Integer.valueOf(1) });
                        if (result instanceof Number) {
                            int x1 = ((Number) result).intValue();
                        }
                    }
                    method = MotionEvent.class.getMethod("getY", new Class[] { int.class });
                    result = null;
                    if (method != null) {
                        result = method.invoke(event, new Object[] { Integer.valueOf(1) });
                        if (result instanceof Number) {
                            int y1 = ((Number) result).intValue();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.engine.pointerReleased();
                break;
            // Any other action code is handled as a release.
            default:
                this.engine.pointerReleased();
        }

        // Every touch event is consumed.
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("surfaceChanged");
        System.out.println(width + "," + height);

        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        // A surface that is destroyed and recreated keeps the existing engine and its state stack;
        // only the first creation builds a new one.
        if (engine == null) {
            engine = new GameCanvas();
            engine.pushState(new LogoScreen(engine));
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

}
