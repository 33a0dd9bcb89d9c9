/*
 * Source-only marker annotation with no members; compiled classes never carry it.
 */
package app.auth.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarkerD {
}
