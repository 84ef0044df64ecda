package com.telteno.common.jtrace;

/**
 * Java tracing
 *
 *
 */
@Deprecated
// <FlawFinder: ignore>
public final class JTrace {

    /**
     * One shared instance is enough because every method is a no-op and holds no state.
     */
    private static final JTrace INSTANCE = new JTrace();

    /**
     * Private so the CREATE_TRACE factories are the only way to get an instance.
     */
    private JTrace() {
    }

    /**
     * Creates a <code>JTrace</code> instance without a specific trace class.
     * Same as <code>CREATE_TRACE(JTrace.class)</code>.
     *
     * @return  instance of <code>JTrace</code>
     */
    public static JTrace CREATE_TRACE() {
        return INSTANCE;
    }

    /**
     * Creates a <code>JTrace</code> instance for the given support class.
     *
     * @param   c  support class for trace output
     * @return  instance of <code>JTrace</code>
     */
    public static JTrace CREATE_TRACE(final Class c) {
        // The class argument is ignored, even when null. Every caller receives the same instance
        // as CREATE_TRACE().
        return INSTANCE;
    }

    /**
     * Internal method.
     *
     * @param   msg  trace message
     */
    public void TRACE(final String msg) {
        // noop
    }

    /**
     * Internal method. Reports an error of the given <code>Throwable</code> exception.
     *
     * @param   t  reporting an error of this <code>Throwable</code>
     */
    public void TRACE(final Throwable t) {
        // noop
    }

    /**
     * Internal method. Goes to the next object trace level.
     */
    public void NEXT_LEVEL() {
        // noop
    }

    /**
     * Internal method. Goes to the previous object trace level.
     */
    public void PREV_LEVEL() {
        // noop
    }

    /**
     * Internal method.
     *
     * @param   s  signature of the object
     * @param   l  time of object creation
     */
    public void BEGIN_METHOD(final String s, final long l) {
        // noop
    }

    /**
     * Internal method.
     *
     * @param   s   signature of the object
     * @param   o1  object of the signature
     */
    public void BEGIN_METHOD(final String s, final Object o1) {
        // noop
    }

    /**
     * Internal method.
     *
     * @param   s   signature of the object
     * @param   o1  signature object
     * @param   o2  object of the signature
     */
    public void BEGIN_METHOD(final String s, final Object o1, final Object o2) {
        // noop
    }

    /**
     * Internal method.
     *
     * @param   l object creation time
     */
    public void END_METHOD( final long l) {
        // noop
    }

    /**
     * Internal method.
     */
    public void END_METHOD() {
        // noop
    }

}
