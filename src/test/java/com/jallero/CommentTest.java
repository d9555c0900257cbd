/*
 * Robolectric tests for reviewing the goods of finished orders, run against the in-process server
 * that AppDriver resets for each test. setUp logs in, submits a cash-on-delivery order for good
 * 101 x2 and finishes it through a server call, so exactly one good waits for review. toReview
 * walks from the review list to the writing screen and is shared by most tests. Tests check
 * results in the server's comment list, starting from the index saved in before.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.CommentActivity;
import com.jallero.shop.activitys.CommentInfoActivity;
import com.jallero.shop.activitys.Product_detailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Step 13: my comments: goods of finished orders to review, write a review, read it back. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Size of the server's comment list once setUp is done, so the first comment a test writes
	 * sits at this index.
	 */
	int before;

	@Before
	public void setUp() throws Exception {
		AppDriver.freshServer();
		AppDriver.login();
		ShopData.Order o = OrderPayTest.order(1, false);
		// Only a finished order offers its goods for review; without this call the first list row
		// read by toReview would not exist.
		AppDriver.call("bill.verify.finish", "{bill_no:'" + o.no + "',employee_number:'E9001'}");
		before = AppDriver.server().data.comments.size();
	}

	static ListView list(CommentActivity a) {
		return a.findViewById(R.id.pinglunList);
	}

	/**
	 * Asserts that the first to-review row shows the good's name, its quantity x2 and unit price
	 * ¥12.80 from the order made in setUp, then taps its review button and returns the screen that
	 * tap starts.
	 */
	static CommentInfoActivity toReview() {
		CommentActivity a = AppDriver.start(CommentActivity.class);
		List<String> row = AppDriver.texts(list(a).getChildAt(0));
		assertTrue(row.toString(), row.containsAll(List.of("红富士苹果", "x2", "¥12.80", "发表评价")));
		list(a).getChildAt(0).findViewById(R.id.check_evaluate).performClick();
		return AppDriver.followTo(CommentInfoActivity.class);
	}

	@Test
	public void finishedOrderGoodToReview() {
		CommentInfoActivity c = toReview();
		assertEquals("红富士苹果", ((TextView) c.findViewById(R.id.productName)).getText().toString());
	}

	@Test
	public void writeReviewThenFindItReviewedAndOnProductPage() {
		CommentInfoActivity c = toReview();
		// Star button xx4 sets level 4, which the stored comment must carry.
		AppDriver.click(c, R.id.xx4);
		AppDriver.type(c, R.id.input_evaluation, "又脆又甜");
		AppDriver.click(c, R.id.submit_evaluate);
		assertEquals("提交成功", AppDriver.toast());
		assertEquals(4, AppDriver.server().data.comments.get(before).optInt("level"));
		CommentActivity a = AppDriver.start(CommentActivity.class);
		// The one good is now reviewed, so the default tab shows its empty layout; the radio1 tab
		// lists reviewed goods, and reopening one shows the saved text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_goods_null).getVisibility());
		((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
		AppDriver.settle();
		list(a).getChildAt(0).findViewById(R.id.check_evaluate).performClick();
		CommentInfoActivity seen = AppDriver.followTo(CommentInfoActivity.class);
		assertEquals("又脆又甜", ((TextView) seen.findViewById(R.id.input_evaluation)).getText().toString());
		// The same text must also show on product 101's page under its comments tab.
		Product_detailsActivity p = AppDriver.start(Product_detailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Product_detailsActivity.class).putExtra("productID", "101"));
		AppDriver.click(p, R.id.esimatetv);
		assertTrue(AppDriver.texts(p.findViewById(R.id.comment_listivew)).contains("又脆又甜"));
	}

	@Test
	public void eachLevelTabStartsFromItsFirstPage() throws Exception {
		// The first four comments get level 1 and the other 21 get level 5.
		for (int i = 0; i < 25; i++)
			AppDriver.server().data.comments.add(ShopData.o("two", 1001, "user", 1001, "level", i < 4 ? 1 : 5, "text", "第" + i + "条", "time", "2024-04-01 10:00:00"));
		Product_detailsActivity p = AppDriver.start(Product_detailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Product_detailsActivity.class).putExtra("productID", "101"));
		AppDriver.click(p, R.id.esimatetv);
		ListView comments = p.findViewById(R.id.comment_listivew);
		// Two scrolls to the end load every page: 27 rows, two more than the 25 added, with the
		// loading footer left out of the count.
		AppDriver.scrollToEnd(comments);
		AppDriver.scrollToEnd(comments);
		assertEquals(27, comments.getCount() - comments.getFooterViewsCount());
		// The bad-comment tab must restart from its own first page and show only the four level-1
		// rows, not rows kept from the all tab.
		AppDriver.click(p, R.id.bad_comment_layout);
		assertEquals(View.VISIBLE, p.findViewById(R.id.comment_linear).getVisibility());
		assertEquals(4, comments.getCount() - comments.getFooterViewsCount());
	}

	@Test
	public void emptyReviewRefused() {
		CommentInfoActivity c = toReview();
		// A level is picked but no text is typed, so the server's comment count must stay at
		// before.
		AppDriver.click(c, R.id.xx5);
		AppDriver.click(c, R.id.submit_evaluate);
		assertEquals("评论内容不能为空", AppDriver.toast());
		assertEquals(before, AppDriver.server().data.comments.size());
	}

	@Test
	public void tabSwitchEmptiesTheListBeforeTheReplyComes() {
		CommentActivity a = AppDriver.start(CommentActivity.class);
		ListView list = list(a);
		assertEquals(1, list.getCount());
		((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
		// The list is emptied as soon as the tab changes, before the server replies; the reply for
		// this tab is empty, so the empty layout shows after settle.
		assertEquals(0, list.getCount());
		AppDriver.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_goods_null).getVisibility());
	}

	@Test
	public void commentScreensStopTheirQueuesWhenClosed() {
		CommentActivity a = AppDriver.start(CommentActivity.class);
		list(a).getChildAt(0).findViewById(R.id.check_evaluate).performClick();
		CommentInfoActivity c = AppDriver.followTo(CommentInfoActivity.class);
		// Counted while both screens are open; closing them must drop at least two queues, and
		// until polls because they may not stop at once.
		int open = AppDriver.volleyQueues();
		AppDriver.close(c);
		AppDriver.close(a);
		AppDriver.until(() -> AppDriver.volleyQueues() <= open - 2);
	}
}
