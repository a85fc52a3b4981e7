/*
 * Text helpers. They check for blank text, treating whitespace-only text as empty, check email
 * format, and render HTML whose link spans are swapped for click handlers that start an
 * ACTION_VIEW intent.
 */
package com.lorlenor.quick.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtility {

	public static boolean isEmpty(String text) {
		// Trimming makes whitespace-only text such as "  " count as empty, and null counts too.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmpty(EditText editText) {
		return isEmpty(editText.getText().toString());
	}

	public static boolean isEmailValid(String email) {
		// The pattern must match the whole string, so leading or trailing spaces make it invalid.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Shows the HTML in the text view; a tap on a link opens it in the app that views it. */
	public static void setTextViewHTML(final Context context, TextView textView, String html) {
		// A null html shows empty text instead of failing in fromHtml.
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
		for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
				}
			}, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
			// The new span took the URLSpan's range and flags; removing the original leaves only
			// this click handler on that text.
			text.removeSpan(span);
		}
		textView.setText(text);
		// Without LinkMovementMethod the text view does not pass taps to the clickable spans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
