package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one Canvas of the program and its screen stack. The top of the stack is either a BaseScreen,
 * painted here and handed every key as a UiEvent (0x101 pressed, 0x102 released, key code in
 * wParam), or a Form or TextBox shown over the canvas.
 */
public final class MainCanvas extends Canvas
{
    // Soft key codes of the emulated device.
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    private static MainCanvas instance = null;

    public MIDlet midlet = null;

    // BaseScreen or Displayable entries, the last one on top.
    private final Vector stack = new Vector();

    private MainCanvas()
    {
    }

    public static synchronized MainCanvas getInstance()
    {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    public final MainCanvas setMidlet(MIDlet midlet)
    {
        this.midlet = midlet;
        return this;
    }

    /**
     * The screens draw their own title and soft-key bars, so the canvas takes the whole display.
     */
    public final void start()
    {
        setFullScreenMode(true);
    }

    /**
     * Brings a screen to the top: a screen already on the stack uncovers it, another one is pushed.
     */
    public final void showScreen(BaseScreen screen, boolean redraw)
    {
        synchronized (this.stack) {
            int index = this.stack.indexOf(screen);
            if (index < 0) {
                this.stack.addElement(screen);
            } else {
                this.stack.setSize(index + 1);
            }
        }
        showTop();
    }

    /**
     * Shows a Form or TextBox over the canvas until popIfCurrent or popTo removes it; like the
     * device's display, it takes the place of a form or text box on top (the verify form is built
     * anew for each image). A BaseScreen (the splash) goes on the stack like showScreen.
     */
    public final void showDisplayable(Object displayable, boolean redraw)
    {
        if (displayable instanceof BaseScreen) {
            showScreen((BaseScreen) displayable, redraw);
            return;
        }
        synchronized (this.stack) {
            if (top() != null && !(top() instanceof BaseScreen)) {
                this.stack.removeElementAt(this.stack.size() - 1);
            }
            this.stack.addElement(displayable);
        }
        showTop();
    }

    /**
     * Removes the top entry, a form or a screen, and shows the one below it.
     */
    public final void popIfCurrent()
    {
        synchronized (this.stack) {
            if (this.stack.size() > 1) {
                this.stack.removeElementAt(this.stack.size() - 1);
            }
        }
        showTop();
    }

    /**
     * Removes everything above the screen, or shows it anew when it is not on the stack.
     */
    public final void popTo(BaseScreen screen)
    {
        showScreen(screen, true);
    }

    /**
     * Drops what lies under the top screen, such as the splash once the main menu is up.
     */
    public final void finish()
    {
        synchronized (this.stack) {
            while (this.stack.size() > 1) {
                this.stack.removeElementAt(0);
            }
        }
    }

    public final void wakeUp()
    {
        repaint();
    }

    public final Rect getViewport()
    {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    private Object top()
    {
        synchronized (this.stack) {
            return this.stack.isEmpty() ? null : this.stack.lastElement();
        }
    }

    private void showTop()
    {
        Object top = top();
        if (top instanceof BaseScreen) {
            ((BaseScreen) top).updateViewport(true);
            if (this.midlet != null) {
                Display.getDisplay(this.midlet).setCurrent(this);
            }
            repaint();
        } else if (top != null && this.midlet != null) {
            Display.getDisplay(this.midlet).setCurrent((Displayable) top);
        }
    }

    protected final void paint(Graphics g)
    {
        Object top = top();
        if (top instanceof BaseScreen) {
            ((BaseScreen) top).paint(g);
        }
    }

    protected final void keyPressed(int keyCode)
    {
        handleKey(0x101, keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        handleKey(0x102, keyCode);
    }

    private void handleKey(int type, int keyCode)
    {
        Object top = top();
        if (top instanceof BaseScreen) {
            UiEvent event = new UiEvent(type);
            event.wParam = keyCode;
            ((BaseScreen) top).handleInput(event);
            repaint();
        }
    }

    public final boolean isConfirmKey(int keyCode)
    {
        return keyCode == LEFT_SOFT_KEY;
    }

    public final boolean isCancelKey(int keyCode)
    {
        return keyCode == RIGHT_SOFT_KEY;
    }

    /**
     * The emulated device has no key of its own for menus; they open with the left soft key.
     */
    public final boolean isMenuKey(int keyCode)
    {
        return false;
    }

    public static boolean isDialKey(int keyCode)
    {
        return (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND;
    }
}
