package com.sohu.newsclientshare.core.inter;

/** The page a share links to when it has no link of its own (the tree names none). */
public class BasicConfig {
    public static String welcomeUrl = "";
}
