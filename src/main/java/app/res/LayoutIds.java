/*
 * Int constants named after layouts, inlined at compile time into the code that uses them.
 */
package app.res;

public final class LayoutIds {

    public static final int error_layout = 2131427374;

    public static final int gaze_layout = 2131427375;

    public static final int presentation_main_layout= 2131427391;
}
