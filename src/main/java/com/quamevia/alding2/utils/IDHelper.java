/*
 * Static shortcuts that look up Android resource ids by name for layouts, attributes, strings,
 * views and drawables. Each delegates to the ResourceHelper instance obtained for the given
 * context and keeps no state of its own.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

/**
 * @文件名称：IDHelper
 * @类功能描述：ID辅助工具类
 */
public class IDHelper {
	public static int getLayout(Context mContext, String layoutName) {
		return ResourceHelper.getInstance(mContext).getLayoutId(layoutName);
	}
	public static int getAttr(Context mContext, String attrName) {
		return ResourceHelper.getInstance(mContext).getAttrId(attrName);
	}
	public static int getString(Context mContext, String stringName) {
		return ResourceHelper.getInstance(mContext).getStringId(stringName);
	}

	public static int getViewID(Context mContext, String viewName) {
		return ResourceHelper.getInstance(mContext).getId(viewName);
	}
	
	public static int getDrawable(Context mContext, String drawableName) {
		return ResourceHelper.getInstance(mContext).getDrawableId(drawableName);
	}
}
