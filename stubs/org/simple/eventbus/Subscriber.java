// Replacement for AndroidEventBus's annotation, which Maven Central does not serve: marks a method
// that EventBus.post calls for events posted under its tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Required here, unlike AndroidEventBus, where the tag has a default and a thread mode can
     * also be given.
     */
    String tag();
}
