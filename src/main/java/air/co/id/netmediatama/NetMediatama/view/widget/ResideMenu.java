package air.co.id.netmediatama.NetMediatama.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Drawer menu that sits behind the activity's content. attachToActivity moves the content into
 * this view, over a background image and a menu on either side; opening a menu scales the content
 * down and moves it to the other side, uncovering the menu.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;

    public static final int DIRECTION_RIGHT = 1;

    /**
     * Size of the content while a menu is open.
     */
    private static final float CONTENT_SCALE = 0.75f;

    /**
     * Part of the width a menu takes; the scaled content starts where the menu ends.
     */
    private static final float MENU_WIDTH = 0.6f;

    private static final long ANIMATION_TIME = 250;

    private Activity activity;

    private ImageView imageBackground;

    private ScrollView[] scrollMenus = new ScrollView[2];

    private LinearLayout[] layoutMenus = new LinearLayout[2];

    /**
     * The activity's content, moved into this view.
     */
    private View viewContent;

    private boolean[] swipeDisabled = new boolean[2];

    private boolean[] directionDisabled = new boolean[2];

    private boolean opened;

    private int touchSlop;

    private float downX;

    private float downY;

    /**
     * Whether the current gesture belongs to the menu and not to the views below.
     */
    private boolean menuGesture;

    /**
     * Whether the current gesture began on the content while a menu was open.
     */
    private boolean closeOnUp;

    public ResideMenu(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        imageBackground = new ImageView(context);
        imageBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackground.setVisibility(GONE);
        addView(imageBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        for (int i = 0; i < 2; i++) {
            layoutMenus[i] = new LinearLayout(context);
            layoutMenus[i].setOrientation(LinearLayout.VERTICAL);

            // fillViewport stretches the items' layout to the menu's height, so its gravity can
            // place the items.
            scrollMenus[i] = new ScrollView(context);
            scrollMenus[i].setFillViewport(true);
            scrollMenus[i].setVisibility(GONE);
            scrollMenus[i].addView(layoutMenus[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            addView(scrollMenus[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, i == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    /**
     * Puts this view into the activity's decor view in place of its content, which becomes this
     * view's top child. Call after setContentView.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        viewContent = decorView.getChildAt(0);
        decorView.removeViewAt(0);

        // The window background stays behind this view, so the content carries its own while it
        // is moved over the menu.
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        viewContent.setBackgroundResource(background.resourceId);

        addView(viewContent);
        decorView.addView(this, 0);
    }

    public ImageView getImageBackground() {
        return imageBackground;
    }

    public void addMenuItem(View view, int direction) {
        layoutMenus[direction].addView(view);
    }

    /**
     * Sets the gravity of the items in both menus, as the two given gravities combined.
     */
    public void changelayoutGravity(int horizontalGravity, int verticalGravity) {
        for (LinearLayout layoutMenu : layoutMenus) {
            layoutMenu.setGravity(horizontalGravity | verticalGravity);
        }
    }

    /**
     * The menu on that side no longer opens by a swipe.
     */
    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    /**
     * The menu on that side no longer opens at all.
     */
    public void setDirectionDisable(int direction) {
        directionDisabled[direction] = true;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        if (directionDisabled[direction]) {
            return;
        }

        opened = true;
        imageBackground.setVisibility(VISIBLE);
        scrollMenus[direction].setVisibility(VISIBLE);
        scrollMenus[1 - direction].setVisibility(GONE);

        // A pivot that far beyond the content's edge makes the scaled content's near edge land
        // where the menu ends.
        float pivot = getWidth() * MENU_WIDTH / (1 - CONTENT_SCALE);
        viewContent.setPivotX(direction == DIRECTION_LEFT ? pivot : getWidth() - pivot);
        viewContent.setPivotY(getHeight() / 2f);
        viewContent.animate().scaleX(CONTENT_SCALE).scaleY(CONTENT_SCALE).setDuration(ANIMATION_TIME);

        // The activity's options differ while the menu is open.
        activity.invalidateOptionsMenu();
    }

    public void closeMenu() {
        opened = false;

        viewContent.animate().scaleX(1).scaleY(1).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {

            @Override
            public void run() {
                if (!opened) {
                    imageBackground.setVisibility(GONE);
                    scrollMenus[DIRECTION_LEFT].setVisibility(GONE);
                    scrollMenus[DIRECTION_RIGHT].setVisibility(GONE);
                }
            }
        });

        activity.invalidateOptionsMenu();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (ScrollView scrollMenu : scrollMenus) {
            scrollMenu.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * While a menu is open, a touch on the moved content does not reach it, and lifting the finger
     * closes the menu. While closed, a sideways swipe opens the menu on the side it moves from,
     * unless that side is disabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                closeOnUp = opened && isOnContent(event.getX(), event.getY());
                menuGesture = closeOnUp;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;

                if (!opened && !menuGesture && !swipeDisabled[direction] && !directionDisabled[direction]
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    // The views below lose the rest of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();

                    menuGesture = true;
                    openMenu(direction);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (closeOnUp) {
                    closeMenu();
                }
                break;
        }

        return menuGesture || super.dispatchTouchEvent(event);
    }

    /**
     * Whether the point lies on the content as it is drawn now, scaled about its pivot.
     */
    private boolean isOnContent(float x, float y) {
        float left = viewContent.getPivotX() * (1 - viewContent.getScaleX());
        float top = viewContent.getPivotY() * (1 - viewContent.getScaleY());

        return x >= left && x < left + viewContent.getWidth() * viewContent.getScaleX()
                && y >= top && y < top + viewContent.getHeight() * viewContent.getScaleY();
    }
}
