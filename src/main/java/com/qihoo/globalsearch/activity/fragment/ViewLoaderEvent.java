/*
 * Declares two constants, one for when a view is created and one for when it is destroyed.
 */
package com.qihoo.globalsearch.activity.fragment;

public enum ViewLoaderEvent {
    VIEW_CREATED,
    DESTROY_VIEW;

}
