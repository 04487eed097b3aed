package com.mitatec.pregnancy.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to declare view action method.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CalledFromXml {
}
