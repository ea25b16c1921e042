/*
 * Supplies a list of Collection entries to an Android list view and builds one row per position
 * from a layout the caller supplies. getView inflates that layout and fills whichever of the known
 * child views it contains. For entries whose id is above 0 it adds temperature, time, amount,
 * category and moment, both as formatted text and as raw numbers. Other entries instead get their
 * name drawn in green.
 */
package com.obmefen.android.perfecttea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	private Context context;
	private int rowResID;
	/**
	 * Kept by reference, not copied; later changes to the list reach the screen only after
	 * notifyDataSetChanged.
	 */
	private List<Collection> collectionList;
	
	public CollectionAdapter(Context context, int layoutResourceId, List<Collection> objects) {
		this.context = context;
		this.rowResID = layoutResourceId;
		this.collectionList = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Collection collection = collectionList.get(position);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates a fresh row on every call without reusing convertView; attachToRoot false
		// leaves adding the row to the list view.
		View row = inflater.inflate(rowResID, parent, false);

		// Each lookup is null-checked, so the same code can fill layouts that lack some of these
		// views.
		TextView idCollectionView = (TextView) row.findViewById(R.id.teaidcollection);
		if (idCollectionView !=null)
		idCollectionView.setText(String.valueOf(collection.getTeaIdCollection()));
		
		TextView idView = (TextView) row.findViewById(R.id.teaid);
		if (idView !=null)
		idView.setText(String.valueOf(collection.getTeaId()));
		
		TextView nameView = (TextView) row.findViewById(R.id.tea);
		if (nameView !=null)
			nameView.setText(collection.getTeaName());
		
		ImageView imageView = (ImageView) row.findViewById(R.id.picture);
		if (imageView != null)
			imageView.setImageResource(collection.getPictureResource());
		
		if (collection.getTeaId()>0) {
			
			TextView temperatureView = (TextView) row.findViewById(R.id.temperature);
			if (temperatureView !=null)
			temperatureView.setText(collection.getTemperatureStr());
			
			// The _int views receive the unformatted numbers, e.g. 85 beside "85 °C".
			temperatureView = (TextView) row.findViewById(R.id.temperature_int);
			if (temperatureView !=null)
			temperatureView.setText(String.valueOf(collection.getTemperature()));
			
			TextView timeView = (TextView) row.findViewById(R.id.time);
			if (timeView !=null)
			timeView.setText(collection.getTimeStr());
			
			timeView = (TextView) row.findViewById(R.id.time_int);
			if (timeView !=null)
			timeView.setText(String.valueOf(collection.getTime()));
			
			TextView amountView = (TextView) row.findViewById(R.id.amount);
			if (amountView !=null)
			amountView.setText(collection.getAmountStr());
			
			amountView = (TextView) row.findViewById(R.id.amount_int);
			if (amountView !=null)
			amountView.setText(String.valueOf(collection.getAmount()));
			
			TextView categoryView = (TextView) row.findViewById(R.id.category);
			if (categoryView !=null)
			categoryView.setText(collection.getCategory());
			
			TextView momentView = (TextView) row.findViewById(R.id.moment);
			if (momentView !=null)
			momentView.setText(collection.getMoment());
		} else {
			// 0xFF00AA00 is an opaque ARGB green.
			if (nameView !=null)
			nameView.setTextColor(0xFF00AA00);
		}
		
		return row;
	}

}
