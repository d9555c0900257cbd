/*
 * Binds review records, each a map from string keys to values, into list rows. Each row shows a
 * five-star rating, a satisfaction label, size, quality and fit descriptions, the review text, the
 * reviewer, the bought color and size, and the time. getView reuses convertView when it gets one,
 * keeping the ViewHolder as the view's tag, and refills every field for the current position. The
 * score decides both the stars and the label through the switch in getView.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.jinnong.R;

import java.util.List;
import java.util.Map;

public class DiscusslistListAdpter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private Context mcontext;
	private List<Map<String, Object>> mList;

	/**
	 * Labels for the score bands: 5 is very satisfied, 3 and 4 are satisfied, and 1 and 2 are
	 * dissatisfied.
	 */
	final static String VerySatisfied = "非常满意";
	final static String Satisfied = "满意";
	final static String Dissatisfied = "不满意";
	
	public DiscusslistListAdpter(Context context,
			List<Map<String, Object>> list) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// The row count follows the list passed in, so changes to it show only after the caller
		// notifies the adapter.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scratch value shared by all getView calls; it only holds the score of the row being bound.
	 */
	float setGradeScore = 0;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row looks up every child view once, and a recycled row takes them from its tag,
		// so setTag must stay paired with the inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.discusslist_item,
					null);
			holder.star_img01 = (ImageView) convertView
					.findViewById(R.id.image01);
			holder.star_img02 = (ImageView) convertView
					.findViewById(R.id.image02);
			holder.star_img03 = (ImageView) convertView
					.findViewById(R.id.image03);
			holder.star_img04 = (ImageView) convertView
					.findViewById(R.id.image04);
			holder.star_img05 = (ImageView) convertView
					.findViewById(R.id.image05);
			holder.discussSatisfiedInfo = (TextView) convertView
					.findViewById(R.id.discussSatisfiedInfo);
			holder.gradeScore = (TextView) convertView.findViewById(R.id.discussScore);
			holder.sizeDesc = (TextView) convertView.findViewById(R.id.sizeDesc);
			holder.qualityDesc = (TextView) convertView.findViewById(R.id.qualityDesc);
			holder.suitableDesc = (TextView) convertView.findViewById(R.id.suitableDesc);
			holder.discussContent = (TextView) convertView.findViewById(R.id.discussContent);
			holder.showUserName = (TextView) convertView.findViewById(R.id.showUserName);
			holder.showMemberInfo = (TextView) convertView.findViewById(R.id.showMemberInfo);
			holder.showDiscussTime = (TextView) convertView.findViewById(R.id.showDiscussTime);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The score value's toString must parse as a float; a missing "score" key makes the
		// toString call throw NullPointerException.
		holder.gradeScore.setText(mList.get(position).get("score").toString());
		setGradeScore = Float.parseFloat((mList.get(position).get("score").toString()));
		// The cast truncates, so a score of 4.7 shows four stars and the satisfied label while the
		// score text still reads 4.7.
		switch ((int) setGradeScore) {
		case 1:
			holder.star_img01.setImageResource(R.drawable.global_star);
			holder.star_img05.setImageResource(R.drawable.global_star_null);
			holder.star_img04.setImageResource(R.drawable.global_star_null);
			holder.star_img03.setImageResource(R.drawable.global_star_null);
			holder.star_img02.setImageResource(R.drawable.global_star_null);
			holder.discussSatisfiedInfo.setText(Dissatisfied);
			break;
			
		case 2:
			holder.star_img05.setImageResource(R.drawable.global_star_null);
			holder.star_img04.setImageResource(R.drawable.global_star_null);
			holder.star_img03.setImageResource(R.drawable.global_star_null);
			holder.star_img01.setImageResource(R.drawable.global_star);
			holder.star_img02.setImageResource(R.drawable.global_star);
			holder.discussSatisfiedInfo.setText(Dissatisfied);
			break;
			
		case 3:
			holder.star_img01.setImageResource(R.drawable.global_star);
			holder.star_img02.setImageResource(R.drawable.global_star);
			holder.star_img03.setImageResource(R.drawable.global_star);
			holder.star_img05.setImageResource(R.drawable.global_star_null);
			holder.star_img04.setImageResource(R.drawable.global_star_null);
			holder.discussSatisfiedInfo.setText(Satisfied);
			break;
			
		case 4:
			holder.star_img01.setImageResource(R.drawable.global_star);
			holder.star_img02.setImageResource(R.drawable.global_star);
			holder.star_img03.setImageResource(R.drawable.global_star);
			holder.star_img04.setImageResource(R.drawable.global_star);
			holder.star_img05.setImageResource(R.drawable.global_star_null);
			holder.discussSatisfiedInfo.setText(Satisfied);
			break;
			
		case 5:
			holder.star_img01.setImageResource(R.drawable.global_star);
			holder.star_img02.setImageResource(R.drawable.global_star);
			holder.star_img03.setImageResource(R.drawable.global_star);
			holder.star_img04.setImageResource(R.drawable.global_star);
			holder.star_img05.setImageResource(R.drawable.global_star);
			holder.discussSatisfiedInfo.setText(VerySatisfied);
			break;
			
		// Scores below 1 or above 5 change nothing, so a recycled row keeps the stars and label of
		// the review it showed before.
		default:
			break;
		}
		// Each of these keys must be present with a non-null value, since toString is called on
		// every lookup.
		holder.sizeDesc.setText(mList.get(position).get("sizeDesc").toString());
		holder.qualityDesc.setText(mList.get(position).get("qualityDesc").toString());
		holder.suitableDesc.setText(mList.get(position).get("suitableDesc").toString());
		holder.discussContent.setText(mList.get(position).get("reviewContent").toString());
		holder.showUserName.setText(mList.get(position).get("whoReview").toString());
		// Color and size are joined with one space, so "red" and "XL" give "red XL".
		holder.showMemberInfo.setText(new StringBuilder().append(mList.get(position).get("payColor").toString()).append(" ").append(mList.get(position).get("paySize").toString()).toString());
		holder.showDiscussTime.setText(mList.get(position).get("reviewTime").toString());
		return convertView;
	}

	/**
	 * Holds the child views of one row so that a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ImageView star_img01;
		ImageView star_img02;
		ImageView star_img03;
		ImageView star_img04;
		ImageView star_img05;
		TextView discussSatisfiedInfo;
		TextView gradeScore;
		TextView sizeDesc;
		TextView qualityDesc;
		TextView suitableDesc;
		TextView discussContent;
		TextView showUserName;
		TextView showMemberInfo;
		TextView showDiscussTime;
		
		int productId = 0;
	}
}
