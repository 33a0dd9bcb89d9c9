/*
 * Empty marker annotation; source retention means the compiler drops it.
 */
package app.auth.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarkerA {
}
