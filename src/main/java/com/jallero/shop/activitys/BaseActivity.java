/*
 * Overrides setContentView(int) so each subclass gets a vertical root with a hidden head bar above
 * its own layout. setTitleContent and setTitleMenu look views up by id, so they work whether the
 * bar came from this wrapper or from the layout itself. They must be called after setContentView.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.jinnong.R;

/**
 * Puts the shared title bar (comm_head_layout: back, title, menu) above each screen's layout.
 * The bar shows once a title or menu is set; a layout with its own comm_back gets no bar.
 */
public class BaseActivity extends Activity {

	private View head;

	@Override
	public void setContentView(int layoutResID) {
		View content = getLayoutInflater().inflate(layoutResID, null);
		// A layout that already has the bar is used as it is and head stays null, so the title
		// setters then only fill in its views.
		if (content.findViewById(R.id.comm_back) != null) {
			super.setContentView(content);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		head = getLayoutInflater().inflate(R.layout.comm_head_layout, root, false);
		head.setVisibility(View.GONE);
		root.addView(head);
		// Height 0 with weight 1 gives the content all the space left under the bar.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		// Only the wrapper's back button is wired here, and it finishes the activity.
		head.findViewById(R.id.comm_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTitleContent(String title) {
		((TextView) findViewById(R.id.comm_title)).setText(title);
		if (head != null) {
			head.setVisibility(View.VISIBLE);
		}
	}

	public void setTitleMenu(String text, View.OnClickListener l) {
		TextView menu = (TextView) findViewById(R.id.comm_menu);
		menu.setText(text);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(l);
		if (head != null) {
			head.setVisibility(View.VISIBLE);
		}
	}
}
