/*
 * Binds portfolio rows that show only a name and an ask price on a light grey background, with the
 * bid view hidden. getView inflates and colours a row once, tags it with its ViewHolder, and sets
 * typefaces and texts on every bind, while update rewrites just the ask colour and text.
 */
package com.lorlelor.midadex.notimportant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlelor.midadex.R;

import java.util.List;

public class MyAdapter1 extends ArrayAdapter<ContentItem> {

	private Typeface mTypeFaceLight;
	private Typeface mTypeFaceRegular;
	
	private class ViewHolder {
		TextView tvName;
		TextView tvNewAsk;
		TextView tvNewBid;
	}

	public MyAdapter1(Context context, List<ContentItem> objects) {
		super(context, 0, objects);

		mTypeFaceLight = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Light.ttf");
		mTypeFaceRegular = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Regular.ttf");
	}

	/**
	 * The cast of the row's tag means convertView must be a view that getView built.
	 */
	public void update(View convertView, ContentItem item) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		holder.tvNewAsk.setTextColor(item.textColor);
		holder.tvNewAsk.setText(item.priceAsk);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final ContentItem item = getItem(position);
		ViewHolder holder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_portfolio, null);
			
			// Background and name colours are set only when a row is inflated, and recycled rows
			// keep them.
			convertView.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
    		
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvName.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
			holder.tvName.setTextColor(Color.BLACK);
			
			holder.tvNewAsk = (TextView) convertView.findViewById(R.id.tvNewAsk);
			holder.tvNewBid =  (TextView) convertView.findViewById(R.id.tvNewBid);
			
			holder.tvNewBid.setVisibility(View.GONE);
			holder.tvNewAsk.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
			holder.tvNewAsk.setTextColor(item.textColor);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Typefaces are applied on every bind, with the name in the light face and the ask in the
		// regular one.
		holder.tvNewAsk.setTypeface(mTypeFaceRegular);
		holder.tvName.setTypeface(mTypeFaceLight);
		holder.tvName.setText(item.name);
		holder.tvNewAsk.setText(item.priceAsk);

		// Return the completed view to render on screen
		return convertView;
	}
}
