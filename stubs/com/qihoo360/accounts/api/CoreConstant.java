/*
 * Stand-in for the outside accounts SDK's constants (not served by a registry): the kinds of value
 * that a response's data field holds, as GenericResponse reads them.
 */
package com.qihoo360.accounts.api;

public class CoreConstant {
    public enum ResponseDataType {
        RESPONSE_JSONOBJECT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_INT
    }
}
