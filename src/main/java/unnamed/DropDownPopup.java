/*
 * Wraps a PopupWindow that is shown below an anchor view. The constructor installs a touch
 * interceptor that dismisses the popup on outside touches and then runs the initialize hook.
 * setContentView must be called before showLikePopDownMenu, which applies the layout (running
 * onPreShow and setting the background, wrap-content size and touch flags) and then shows the
 * popup with the pop-down animation style.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mivitra.yepdrive.driver.R;

/**
 * A dropdown popup view.
 *
 * <p/>
 * Sample usage:
 * <pre>
 * {@code
 *      popup.setContentView(layout);
 *      popup.showLikePopDownMenu();
 * }*
 * </pre>
 */

public class DropDownPopup {
    private final PopupWindow popupWindow;
    private final WindowManager windowManager;
    private final View anchor;
    private View contentView;
    private Drawable background = null;

    public DropDownPopup(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        // Outside touches reach this interceptor as ACTION_OUTSIDE only after applyLayout makes
        // the window outside-touchable; returning true consumes them.
        this.popupWindow.setTouchInterceptor(this::onTouch);
        this.windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // This runs from the superclass constructor, so a subclass override still sees its own
        // fields uninitialised.
        this.initialize();
    }

    private boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private void applyLayout() {
        if (contentView == null) throw new IllegalStateException("setContentView was not called with a view to display.");

        onPreShow();

        // A non-null background is set even when there is no custom one; on older platform
        // releases a PopupWindow needs one to dismiss on an outside touch or the back key.
        if (background == null) this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else this.popupWindow.setBackgroundDrawable(background);

        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(contentView);
    }

    /**
     * A hook for subclasses to run custom initialisation.
     */
    protected void initialize() {}

    /**
     * A hook for subclasses to run custom onPreShow.
     */
    protected void onPreShow() {}

    /**
     * Sets the contents of the popup window.
     *
     * @param contentView
     *            The content view to use and display. It will be placed into the view hierarchy.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(this.contentView);
    }

    public void showLikePopDownMenu() {
        showLikePopDownMenu(0, 0);
    }

    /**
     * Offsets are in pixels from the anchor's bottom-left corner, and the layout is applied again
     * on every show.
     */
    public void showLikePopDownMenu(int xOffset, int yOffset) {
        this.applyLayout();
        this.popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
        this.popupWindow.showAsDropDown(this.anchor, xOffset, yOffset);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
