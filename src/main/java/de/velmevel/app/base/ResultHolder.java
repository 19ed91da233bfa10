package de.velmevel.app.base;

/**
 * Carries a value out of an anonymous handler or callback.
 */
public class ResultHolder<T> {
    public T value;

    public ResultHolder() {
    }

    public ResultHolder(T value) {
        this.value = value;
    }
}
