package com.dalrira.utils.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that is read by reflection (JSON mapping), so a shrinker keeps its name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepClass {
}
