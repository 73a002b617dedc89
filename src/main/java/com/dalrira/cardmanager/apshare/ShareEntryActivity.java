/*
 * Subclass with no members; all behaviour comes from AlipayEntryBaseActivity.
 */
package com.dalrira.cardmanager.apshare;

import com.sohu.newsclientshare.AlipayEntryBaseActivity;

public class ShareEntryActivity extends AlipayEntryBaseActivity {
}
