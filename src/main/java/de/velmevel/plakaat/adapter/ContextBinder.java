/*
 * Gives an ImageListAdapter its context; the private constructor leaves create as the only way to
 * build one.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;

/**
 * ImageListAdapter bound to a context.
 */
public final class ContextBinder extends ImageListAdapter {

    private ContextBinder(Context context) {
        this.context = context;
    }

    public static ContextBinder create(Context context) {
        return new ContextBinder(context);
    }
}
