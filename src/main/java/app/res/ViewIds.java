/*
 * Int constants named after views, each inlined at compile time into the classes that refer to it.
 */
package app.res;

public final class ViewIds {

    public static final int progressBar1 = 2131230849;

    public static final int left = 2131230820;

    public static final int right = 2131230853;

    public static final int error = 2131230794;

    public static final int loading_textview = 2131230825;
}
