/*
 * Binds a list of Collection records to list rows. Each getView call inflates the given row layout
 * fresh and looks up a fixed set of view ids. It fills in only the views that layout actually has,
 * so one adapter can serve row layouts that show different subsets of the fields. Item ids are
 * simply list positions. The list reference is stored as passed, so later changes to it affect
 * what the adapter reports.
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

public class TeaAdapter extends BaseAdapter {

    private Context context;
    private int rowResID;
    private List<Collection> collectionList;

    public TeaAdapter(Context context, int rowResID, List<Collection> collectionList) {
        this.context = context;
        this.rowResID = rowResID;
        this.collectionList = collectionList;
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
        // Ids follow position, so the same tea gets a different id if rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Collection collection = collectionList.get(position);

        LayoutInflater inflate = LayoutInflater.from(context);
        // convertView is ignored, so every row is a fresh inflation. Passing parent with
        // attachToRoot false lets the row root's layout params apply while leaving the ListView to
        // attach the row itself.
        View v = inflate.inflate(rowResID, parent, false);

        TextView teaIdCollection = (TextView) v.findViewById(R.id.teaidcollection);
        // Each lookup is null-checked because a given row layout may omit any of these ids.
        if (teaIdCollection != null) {
            // String.valueOf is required because setText(int) would treat the number as a string
            // resource id and fail or show the wrong text.
            teaIdCollection.setText(String.valueOf(collection.getTeaIdCollection()));
        }

        TextView teaId = (TextView) v.findViewById(R.id.teaid);

        if (teaId != null) {
            teaId.setText(String.valueOf(collection.getTeaId()));
        }

        TextView teaName = (TextView) v.findViewById(R.id.tea);

        if (teaName != null) {
            teaName.setText(collection.getTeaName());
        }

        ImageView teaPicture = (ImageView) v.findViewById(R.id.picture);

        if (teaPicture != null) {
            teaPicture.setImageResource(collection.getPictureResource());
        }

        TextView teaTemperature = (TextView) v.findViewById(R.id.temperature);

        if (teaTemperature != null) {
            // Each measure fills two views: the formatted text from the *Str getter and, below,
            // the bare number in the matching *_int view.
            teaTemperature.setText(collection.getTemperatureStr());
        }

        TextView teaTemperatureInt = (TextView) v.findViewById(R.id.temperature_int);

        if (teaTemperatureInt != null) {
            teaTemperatureInt.setText(String.valueOf(collection.getTemperature()));
        }

        TextView teaTime = (TextView) v.findViewById(R.id.time);

        if (teaTime != null) {
            teaTime.setText(collection.getTimeStr());
        }

        TextView teaTimeInt = (TextView) v.findViewById(R.id.time_int);

        if (teaTimeInt != null) {
            teaTimeInt.setText(String.valueOf(collection.getTime()));
        }

        TextView teaAmount = (TextView) v.findViewById(R.id.amount);

        if (teaAmount != null) {
            teaAmount.setText(collection.getAmountStr());
        }

        TextView teaAmountInt = (TextView) v.findViewById(R.id.amount_int);

        if (teaAmountInt != null) {
            teaAmountInt.setText(String.valueOf(collection.getAmount()));
        }

        TextView teaCategory = (TextView) v.findViewById(R.id.category);

        if (teaCategory != null) {
            teaCategory.setText(collection.getCategory());
        }

        TextView teaMoment = (TextView) v.findViewById(R.id.moment);

        if (teaMoment != null) {
            teaMoment.setText(collection.getMoment());
        }

        return v;
    }

}
