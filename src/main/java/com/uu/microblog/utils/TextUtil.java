/*
 * String helpers for post text: null-tolerant checks and filters, integer parsing that falls back
 * to 0, renaming @accounts to nicks, and making @names clickable in a TextView.
 */
package com.uu.microblog.utils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.uu.microblog.cellViews.MyClickableSpan;

public class TextUtil {
	private static final Pattern AT = Pattern.compile("@([\\w\\u4e00-\\u9fa5\\-]+)");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobil(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** Removes every match of regex, e.g. the HTML tags with "<(.*?)>". */
	public static String StringFilter(String text, String regex) {
		// Also trims the result; null comes back as null.
		return text == null ? null : text.replaceAll(regex, "").trim();
	}

	/** The number in s, 0 for an empty or non-numeric value. */
	public static int getIntValue(String s) {
		try {
			// Null, "12a" and values beyond int range all throw and come back as 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The display text of a "from" source, e.g. <a href="...">web</a> gives web. */
	public static String codejiaokuohao(String source) {
		// The lazy match removes each tag on its own instead of everything from the first < to the
		// last >.
		return isEmpty(source) ? "" : source.replaceAll("<(.*?)>", "");
	}

	/** Replaces each @account by @nick, from the account-to-nick map of a QQ answer. */
	public static String changeHaveAt(String text, JSONObject accountToNick) {
		if (text == null || accountToNick == null) {
			return text;
		}
		for (Iterator<?> it = accountToNick.keys(); it.hasNext();) {
			String account = (String) it.next();
			text = text.replace("@" + account, "@" + accountToNick.optString(account, account));
		}
		return text;
	}

	/** Shows text with each @name clickable; a click hands the name to listener. */
	public static void highlightContent(Context context, TextView tv, String text, MyClickableSpan.ClickListener listener) {
		SpannableString ss = new SpannableString(text);
		Matcher m = AT.matcher(text);
		while (m.find()) {
			// The span covers the @ as well, but the listener receives only the name in group 1.
			ss.setSpan(new MyClickableSpan(m.group(1), listener), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
		// Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
