/*
 * Maps a bank picture id to a drawable: getBankIconId reads a GSR field by reflection, and
 * getBankIcon resolves that id through DrawableResolver, falling back to id 1073741839.
 */
package com.qihoo.gamecenter.sdk.pay.bankicon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.GSR;
import com.qihoo.gamecenter.sdk.pay.res.DrawableResolver;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class BankIcons {
	
	public static int getBankIconId(String picId) {
		try {
			picId = picId.trim().toLowerCase();
			// For example, " ABC " becomes bank_icon_abc; a missing field or a null picId throws,
			// and the caught exception returns the default id.
			Field f = GSR.class.getField("bank_icon_" + picId);
			return f.getInt(null);
		} catch (Exception e) {
		}
		return 1073741839;
	}
	
	public static Drawable getBankIcon(Context context, String picId) {
		Drawable drawable = null;
		// 过滤非字母的情况
		boolean lettersOnly = Pattern.compile("[a-zA-Z]*").matcher(picId).matches();
		if (lettersOnly) {
			DrawableResolver resolver = DrawableResolver.from(context);
			if (resolver != null) {
				int drawableId = getBankIconId(picId);
				drawable = resolver.get(drawableId);
				// 如果获取不到，用默认显示
				if (drawable == null) {
					drawableId = 1073741839;
					drawable = resolver.get(drawableId);
				}
			}
		} 
		return drawable;
	}
}
