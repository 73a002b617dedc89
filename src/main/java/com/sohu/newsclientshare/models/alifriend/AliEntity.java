package com.sohu.newsclientshare.models.alifriend;

import com.sohu.newsclientshare.models.wx.WXEntity;

/** A share read from the Alipay entry activity's intent; the same fields as the WeChat one. */
public class AliEntity extends WXEntity {
}
