/*
 * An empty type that holds no fields and no behaviour.
 */
package com.privalix.objects;

public class MessageInfo {
}
