/*
 * Builds a list of package names from a string-array resource, then adjusts it with an optional
 * XML file at a fixed system path whose pkg entries sit inside add, remove or replace blocks. load
 * must run first, since getWhiteList returns null until then. A non-empty replace block supersedes
 * the resource list entirely. Otherwise add entries are merged in and remove entries taken out. A
 * hard-coded package name is put in on both paths, and on the merge path it is added before
 * removals, so a remove entry can take it out.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.cardhostsdk.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CleanWhiteListLoader {
	private static final String TAG = "bdn";
	private ArrayList<String> whiteList;

	public CleanWhiteListLoader() {

	}

	public void load(Context context) {
		ItemSet<String> defaultList = readDefaultList(context);
		whiteList = mergeCustomList(defaultList);
	}

	private ItemSet<String> readDefaultList(Context context) {
		// Returns null for a null context and for an empty resource array; mergeCustomList treats
		// both as an empty default list.
		if (context == null) return null;
		// read the content from resource clean_white_list
		ItemSet<String> list = null;
		String[] stringArray = context.getResources().getStringArray(R.array.clean_white_list);
		if (stringArray.length > 0) {
			list = new ItemSet<>(Arrays.asList(stringArray));
		}
		return list;
	}

	private ArrayList<String> mergeCustomList(ItemSet<String> defaultList) {
		BufferedInputStream in = null;
		ItemSet<String> tempReplaceList = null;
		ItemSet<String> tempAddList = null;
		ItemSet<String> tempRemoveList = null;
		try {
			File file = new File("/system/lib/uitechno/launcher_clean_list.xml");
			// Without the file all three sets stay null, so the result is the defaults plus the
			// hard-coded package.
			if (file.exists() && file.isFile()) {
				in = new BufferedInputStream(new FileInputStream(file));
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(in, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				boolean endDocument = false;
                boolean isPackageName = false;
                boolean isAdd = false;
                boolean isRemove = false;
                boolean isReplace = false;
                // Parsing stops at the document end or right after a closing replace tag, so
                // anything after a replace block is ignored.
                while (eventType != XmlPullParser.END_DOCUMENT && !endDocument) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String startTag = xmlPullParser.getName();
                            if ("pkg".equals(startTag)) {
                                isPackageName = true;
                            } else if ("add".equals(startTag)) {
                                // Each opening block tag starts a fresh set, so a second add,
                                // remove or replace block discards the entries of the earlier one.
                                tempAddList = new ItemSet<>();
                                isAdd = true;
                            } else if ("remove".equals(startTag)) {
                                tempRemoveList = new ItemSet<>();
                                isRemove = true;
                            } else if ("replace".equals(startTag)) {
                                tempReplaceList = new ItemSet<>();
                                isReplace = true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Text counts only inside a pkg element. It is trimmed and goes to
                            // replace first, then add, then remove, depending on which block flags
                            // are open. A pkg outside any block is dropped.
                            if (isPackageName) {
                                String packageName = xmlPullParser.getText();
                                if (!TextUtils.isEmpty(packageName)) {
                                	packageName = packageName.trim();
                                    if (isReplace) {
                                        tempReplaceList.add(packageName);
                                    } else if (isAdd) {
                                        tempAddList.add(packageName);
                                    } else if (isRemove) {
                                        tempRemoveList.add(packageName);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTag = xmlPullParser.getName();
                            if ("pkg".equals(endTag)) {
                                isPackageName = false;
                            } else if ("add".equals(endTag)) {
                                isAdd = false;
                            } else if ("remove".equals(endTag)) {
                                isRemove = false;
                            } else if ("replace".equals(endTag)) {
                                endDocument = true;
                                isReplace = false;
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
			}
		} catch (Exception e) {
			// Errors are only logged, and sets filled before the error are still used by the merge
			// below.
			Log.e(TAG, "mergeContentFromCustomCleanList, exception = " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		ArrayList<String> resultWhiteList;
		// For example, defaults {a, b} with add {c} and remove {b} yield a, c and the hard-coded
		// package. A replace block {x} yields only x and the hard-coded package.
		if (tempReplaceList != null && !tempReplaceList.isEmpty()) {
			tempReplaceList.add("com.dalrira.cardmanager2");
			resultWhiteList = new ArrayList<>(tempReplaceList);
		} else {
			if (defaultList == null) defaultList = new ItemSet<>();
			defaultList.add("com.dalrira.cardmanager2");
            if (tempAddList != null && !tempAddList.isEmpty()) {
                defaultList.addItems(tempAddList);
            }

            if (tempRemoveList != null && !tempRemoveList.isEmpty()) {
                defaultList.removeItems(tempRemoveList);
            }
			resultWhiteList = new ArrayList<>(defaultList);
		}
		return resultWhiteList;
	}

	public ArrayList<String> getWhiteList() {
		return whiteList;
	}
}
