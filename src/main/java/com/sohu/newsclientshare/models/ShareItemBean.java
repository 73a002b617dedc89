package com.sohu.newsclientshare.models;

/** The item of a share's JSON. */
public class ShareItemBean {
    public String title;
}
