/*
 * Int constants named after drawables. Being compile-time constants, they are copied into each
 * class that uses them, and those classes must be recompiled if a value changes.
 */
package app.res;

public final class DrawableIds {

    public static final int circle_shape = 2131165277;

    public static final int circular_progress_bar = 2131165278;

    public static final int link_lock_screen_bg = 2131165297;

    public static final int font = 2131165288;

    public static final int runtime_loading = 2131165313;
}
