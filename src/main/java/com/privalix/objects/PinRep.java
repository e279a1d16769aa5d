/*
 * The field keeps the capitalised name Status so that it matches the key in the reply.
 */
package com.privalix.objects;

/** The pin API's answer: {"Status": ...}. */
public class PinRep {
    public String Status;
}
