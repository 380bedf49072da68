/*
 * Runtime-retained and allowed only on types, so the moved keys can be read by reflection from the
 * input class itself.
 */
package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an input class whose fields moved into nested inputs. Each entry is "path.field", and
 * stored parameters have that field moved to its new path before they are parsed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskerInputClassMoved {
    String[] MovedKeys();
}
