package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for Calligraphy's CalligraphyContextWrapper (the real library is not served here); not
 * the real one. The real wrapper applies the fonts set in the Calligraphy configuration to
 * inflated views; this app configures none (its own views load their fonts), so there is nothing
 * to change and the wrapper only wraps.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    CalligraphyContextWrapper(Context base) {
        super(base);
    }

    /** Wraps an activity's base context, from attachBaseContext. */
    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}
