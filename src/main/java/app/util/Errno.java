package app.util;

/**
 * Per-thread error state holder.
 */
public final class Errno {

    /**
     * Thread local holder of last error state.
     */
    private static final ThreadLocal<Integer> errno = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    /**
     * The value lives in a static ThreadLocal, so every Errno instance on a thread sees and sets
     * the same code, starting at 0.
     */
    public int getErrno() {
        return errno.get();
    }

    public void setErrno(int code) {
        errno.set(code);
    }

    /**
     * @return "Errno[code]"
     */
    @Override
    public String toString() {
        return "Errno[" + getErrno() + ']';
    }

    public boolean isErrno(int err) {
        return getErrno() == err;
    }
}
