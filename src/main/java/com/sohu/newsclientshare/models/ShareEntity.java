package com.sohu.newsclientshare.models;

/** What is shared: a title, a text, the link and a picture's address. */
public class ShareEntity {
    public String title;
    public String content;
    public String contentUrl;
    public String imgUrl;
}
