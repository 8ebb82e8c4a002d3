/*
 * Lists cities in a RecyclerView and marks one position as selected. Each bind paints the row with
 * select or unselect, depending on whether its position equals mSelectedPosition. That field
 * starts at 0, so the first row is marked until it is changed. The context is held in a static
 * field so that the static ViewHolder can resolve colours.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.City;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private ArrayList<City> mCityDataSet;
  /**
   * Static, so it is shared by every CityAdapter and holds the context of the most recently
   * constructed one.
   */
  private static Context mContext;

  /**
   * Compared against each bound position; it defaults to 0.
   */
  private int mSelectedPosition;
  public CityAdapter(Context context,ArrayList<City> cityList){
    super();
    mContext = context;
    this.mCityDataSet =cityList;

  }

  public void setList(ArrayList<City> list){
    this.mCityDataSet = list;
    notifyDataSetChanged();
  }
  @Override
  public int getItemCount() {
    // A null list is treated as empty.
    return mCityDataSet!=null? mCityDataSet.size():0;
  }

  public int getSelectedPosition(){
    return mSelectedPosition;
  }
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final City city =mCityDataSet.get(position);
    final ViewHolder viewHolderHolder = (ViewHolder) holder;
    viewHolderHolder.mCityNameTextView.setText(city.getName());

    // Both branches set every colour, so a recycled holder never keeps the look of its previous
    // row.
    if(position==mSelectedPosition){
      viewHolderHolder.select();
    } else {
      viewHolderHolder.unselect();
    }

  }


  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.location_city_item,parent,false));

  }

  /**
   * Only stores the index. Rows redraw with it after the caller triggers a rebind, such as
   * notifyDataSetChanged.
   */
  public void setSelectedPosition(int pos){
    mSelectedPosition = pos;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
     public TextView mCityNameTextView;
     public TextView mCitySelectedIndicator;
     LinearLayout mCityItemLayout;

    public ViewHolder(View view) {
      super(view);

      mCityItemLayout = (LinearLayout) view.findViewById(R.id.location_item_layout);
      mCityNameTextView = (TextView) view.findViewById(R.id.location_city_name);
      mCitySelectedIndicator = (TextView) view.findViewById(R.id.location_city_selected_indicator);

    }

    /**
     * Selected look: a green indicator, a white name background and green text.
     */
    public void select() {
      mCitySelectedIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.whole_primary_green));
      mCityNameTextView.setBackgroundColor(mContext.getResources().getColor(R.color.whole_white));
      mCityNameTextView.setTextColor(mContext.getResources().getColor(R.color.whole_primary_green));
    }

    /**
     * Unselected look: a grey indicator and grey background with the normal text colour.
     */
    public void unselect() {
      mCitySelectedIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.whole_background_grey));
      mCityNameTextView.setBackgroundColor(mContext.getResources().getColor(R.color.whole_background_grey));
      mCityNameTextView.setTextColor(mContext.getResources().getColor(R.color.text_view_text));
    }

  }
}
