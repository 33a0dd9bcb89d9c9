/*
 * Single-method callback taking any number of untyped arguments in one array.
 */
package app.auth.model;

public interface Callback {
    void call(Object... objArr);
}
