/*
 * Shows quotes as HTML text in the stored font, with the search key coloured blue, and an image
 * under a quote when it has one.
 */
package com.lorlenor.quick.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.object.Quote;

import java.util.ArrayList;

public class QuoteAdapter extends BaseAdapter {
	private final Activity act;
	private final ArrayList<Quote> arrQuotes;
	private final String searchKey;

	public QuoteAdapter(Activity act, ArrayList<Quote> arrQuotes, String searchKey) {
		this.act = act;
		this.arrQuotes = arrQuotes;
		this.searchKey = searchKey;
	}

	@Override
	public int getCount() {
		return arrQuotes.size();
	}

	@Override
	public Quote getItem(int position) {
		return arrQuotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.row_quote, parent, false);
		}
		Quote quote = arrQuotes.get(position);
		TextView lblContent = (TextView) convertView.findViewById(R.id.lblQuoteContent);
		ImageView imgQuote = (ImageView) convertView.findViewById(R.id.imgQuote);
		String content = quote.getContent();
		// Every exact, case-sensitive occurrence is wrapped in a blue font tag, e.g. key "sun" in
		// "sun and sunset" colours both; a null or empty key leaves the text as is.
		if (!TextUtils.isEmpty(searchKey)) {
			content = content.replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
		}
		// Parsed as HTML even without a search key, so markup in the quote text is rendered, not
		// shown literally.
		lblContent.setText(Html.fromHtml(content));
		// Applied on each bind, so font choices saved in preferences show on rows bound
		// afterwards.
		GlobalValue.setTypeFace(lblContent);
		// Visibility is set both ways because rows are recycled; a quote without an image must
		// hide a view that showed one before.
		if (TextUtils.isEmpty(quote.getImage())) {
			imgQuote.setVisibility(View.GONE);
		} else {
			imgQuote.setVisibility(View.VISIBLE);
			Glide.with(act).load(quote.getImage()).into(imgQuote);
		}
		return convertView;
	}
}
