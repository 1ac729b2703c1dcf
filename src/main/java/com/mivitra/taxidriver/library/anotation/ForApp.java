package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Qualifies the application Context, to tell it apart from an activity Context.
 */
@Qualifier
@Documented
@Retention(RUNTIME)
public @interface ForApp {
}
