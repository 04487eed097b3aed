package com.mitatec.pregnancy.util;

/**
 * Exception thrown when the current day is beyond due date.
 * 
 */
public class AlreadyHadTheChildException extends Throwable {
}
