/*
 * Declares two constants for when a view is created and when it is destroyed.
 */
package com.qihoo.globalsearch.activity.fragment;

public enum FragmentEvent {
    VIEW_CREATED,
    DESTROY_VIEW;

}
