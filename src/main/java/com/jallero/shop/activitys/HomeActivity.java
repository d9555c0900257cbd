/*
 * Hosts the shop's main screen: three fragments share the R.id.content container, and a radio
 * group of four tabs decides which one is shown, with a cursor bar sliding under the chosen tab.
 * Every tab switch stores its tab number under "checkBtn" through StoreHelper. onResume reads that
 * value back, so the last tab is restored after returning from another screen. It also redraws the
 * cart badge from the stored "CartGoodsNumber". The third tab never swaps fragments and opens
 * CartActivity instead. Static fields expose the live activity, two tabs and the badge view to
 * other classes.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.jinnong.fragment.CategoryFragment;
import com.jallero.jinnong.fragment.HomeFragment;
import com.jallero.jinnong.fragment.MyFragment;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.DensityUtil;
import com.jallero.shop.application.ShopApplication;

public class HomeActivity extends FragmentActivity {
	private FragmentManager fragmentManager;

	public FragmentTransaction transaction;

	/**
	 * Points at the most recently created HomeActivity, assigned in onCreate.
	 */
	public static HomeActivity instance;
	private HomeFragment fragment1;
	private CategoryFragment fragment2;
	private MyFragment fragment4;
	private String whereFragmenta;

	private RadioButton tab_2;
	public static RadioButton tab_1;
	public static RadioButton tab_3;

	private RadioButton tab_4;

	private RadioGroup tab_group;

	/**
	 * Static so other screens can update the badge. It is bound in initView, so it is null until
	 * an instance has run onCreate.
	 */
	public static TextView cart_goods_num;// 商品数量
	private StoreHelper storeHelper;
	// 商品数量
	public static int CartGoodsNumber = 0;
	private ImageView cursor;// 游标
	private int cursorWidth;// 游标的宽度
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the toast and never exits.
	 */
	private long exitTime = 0;
	
	public static TextView ProductNumView;
	
	private int screenWidth;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_homemianlayout);
		ShopApplication.getApplicationInstance().addActivity(this);
		instance = this;
		storeHelper = new StoreHelper(this);
		initView(); // 加载控件布局
		fragment1 = new HomeFragment();// 首页
		fragment2 = new CategoryFragment();// 销售分类
		
		fragment4 = new MyFragment();// 我
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// fragment1 was created two lines above, so it is not yet added and the add branch runs
		// here.
		if (fragment1.isAdded()) {
			fragment1.onResume(); // 强制刷新
		} else {
			transaction.add(R.id.content, fragment1);
		}
		transaction.show(fragment1);
		transaction.hide(fragment2);
		transaction.hide(fragment4);
		transaction.commit();
		// 获取屏幕的宽度
		 Display display=getWindowManager().getDefaultDisplay();
		 screenWidth=display.getWidth();
		// Each tab gets a quarter of the screen, and the cursor leaves a 10dp margin on both
		// sides. For example, with a 1080px screen and dipTopx(this, 10) returning 30: 1080 / 4 -
		// 30 * 2 = 210px.
		cursorWidth = screenWidth / 4 - DensityUtil.dipTopx(this, 10) * 2;
		int cursorHHeight = DensityUtil.dipTopx(this, 2);
		ViewGroup.LayoutParams cursor_pc = cursor.getLayoutParams();
		cursor_pc.width = cursorWidth;// 设置游标宽度
		cursor_pc.height = cursorHHeight;// 设置游标的高度
		cursor.setLayoutParams(cursor_pc);
		// Shifts the cursor by one margin so it starts centred under the first tab.
		cursor.setTranslationX(DensityUtil.dipTopx(this, 10));
		whereFragmenta = getIntent().getStringExtra("whereFragmenta");
		// setChecked fires MyCheckedChangeListener. Without a logged-in user, that opens
		// LoginActivity instead of showing MyFragment.
		if ("tab_4".equals(whereFragmenta)) {
			tab_4.setChecked(true);
		}
	}

	@Override
	public void onBackPressed() {
		// 若首页网页可以后退,则后退网页
		if (null != HomeFragment.webView && HomeFragment.webView.canGoBack()) {
			HomeFragment.webView.goBack();
		} else {
			// A second press within 2000ms of the toast exits the app. A slower press just
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) < 2000) {
				ShopApplication.getApplicationInstance().exit();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If nothing is stored, the static CartGoodsNumber keeps its previous value. A stored
		// value that is not an integer makes parseInt throw.
		if (TextUtils.isEmpty(storeHelper.getString("CartGoodsNumber"))) {

		} else {
			CartGoodsNumber = Integer.parseInt(storeHelper.getString("CartGoodsNumber"));
		}
		
		if (CartGoodsNumber > 0 ) {
			cart_goods_num.setVisibility(View.VISIBLE);
			cart_goods_num.setText(CartGoodsNumber + "");
		} else {
			cart_goods_num.setVisibility(View.GONE);
		}

		// This check runs after the one above and decides the final state. A negative count shows
		// the badge here.
		if (CartGoodsNumber != 0) {
			cart_goods_num.setVisibility(View.VISIBLE);
			cart_goods_num.setText(CartGoodsNumber + "");
		} else {
			cart_goods_num.setVisibility(View.GONE);
		}

		 // Restores the tab saved by the listener. If the button is not yet selected, setChecked
		 // lets the listener do the switch and persist the choice again.
		 if(storeHelper.getInteger("checkBtn")==1){
			if (tab_1.isSelected()) {
				fragmentManager = getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				if (fragment1.isAdded()) {
					fragment1.onResume(); // 强制刷新
				} else {
					transaction.add(R.id.content, fragment1);
				}
				transaction.show(fragment1);
				transaction.hide(fragment2);
				transaction.hide(fragment4);
				transaction.commit();
			} else {
				tab_1.setChecked(true);
			}

		} else if(storeHelper.getInteger("checkBtn") == 2) {
			if (tab_2.isSelected()) {
				fragmentManager = getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				if (fragment2.isAdded()) {
					fragment2.onResume(); // 强制刷新
				} else {
					transaction.add(R.id.content, fragment2);
				}
				transaction.hide(fragment1);
				transaction.show(fragment2);
				transaction.hide(fragment4);
				// Allowing state loss avoids an exception if the transaction runs after the
				// activity's state has been saved.
				transaction.commitAllowingStateLoss();
				initAnim(tab_2, 1);
			} else {
				tab_2.setChecked(true);
			}

		} else if(storeHelper.getInteger("checkBtn")==4) {
			if (tab_4.isSelected()) {
				fragmentManager = getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				if (fragment4.isAdded()) {
					fragment4.onResume(); // 强制刷新
				} else {
					transaction.add(R.id.content, fragment4);
				}
				transaction.hide(fragment1);
				transaction.hide(fragment2);
				transaction.show(fragment4);
				transaction.commitAllowingStateLoss();
				initAnim(tab_4, 3);
			} else {
				tab_4.setChecked(true);
			}
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		cart_goods_num = (TextView) findViewById(R.id.cart_goods_num);
		cursor = (ImageView) findViewById(R.id.cursor);
		tab_group = (RadioGroup) findViewById(R.id.tab_group);
		tab_group.setOnCheckedChangeListener(new MyCheckedChangeListener());
		tab_1 = (RadioButton) findViewById(R.id.tab_1);
		tab_2 = (RadioButton) findViewById(R.id.tab_2);
		tab_3 = (RadioButton) findViewById(R.id.tab_3);
		tab_4 = (RadioButton) findViewById(R.id.tab_4);
	}

	/**
	 * Each fragment tab stores its number, adds its fragment on first use (or calls onResume when
	 * already added), shows it, hides the other two and then moves the cursor. The fragment
	 * transaction is rebuilt each time because a committed transaction cannot be reused.
	 */
	private class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Intent intent;
			switch (checkedId) {
			case R.id.tab_1:

				storeHelper.setInteger("checkBtn", 1);
				fragmentManager = getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				if (fragment1.isAdded()) {
					fragment1.onResume(); // 强制刷新
				} else {
					transaction.add(R.id.content, fragment1);
				}
				transaction.show(fragment1);
				transaction.hide(fragment2);
				transaction.hide(fragment4);
				transaction.commitAllowingStateLoss();
				initAnim(tab_1, 0);

				break;
			case R.id.tab_2:
				storeHelper.setInteger("checkBtn", 2);
				fragmentManager = getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				if (fragment2.isAdded()) {
					fragment2.onResume(); // 强制刷新
				} else {
					transaction.add(R.id.content, fragment2);
				}
				transaction.hide(fragment1);
				transaction.show(fragment2);
				transaction.hide(fragment4);
				transaction.commitAllowingStateLoss();
				initAnim(tab_2, 1);

				break;
			// The cart tab launches CartActivity without writing "checkBtn", so onResume keeps
			// restoring the previously stored tab.
			case R.id.tab_3:
				 intent = new Intent(HomeActivity.this, CartActivity.class);
				startActivity(intent);
				
				break;
			case R.id.tab_4:
				// A user id of 0 means no login. In that case LoginActivity is opened with the
				// extra "activity" = "HomeActivity", and "checkBtn" stays unchanged.
				if (LoginPage.getUserid(HomeActivity.this) != 0) {
					storeHelper.setInteger("checkBtn", 4);
					fragmentManager = getSupportFragmentManager();
					transaction = fragmentManager.beginTransaction();
					if (fragment4.isAdded()) {
						fragment4.onResume(); // 强制刷新
					} else {
						transaction.add(R.id.content, fragment4);
					}
					transaction.hide(fragment1);
					transaction.hide(fragment2);
					transaction.show(fragment4);
					transaction.commitAllowingStateLoss();
					initAnim(tab_4, 3);

				} else {
					Intent intent2 = new Intent(HomeActivity.this,
							LoginActivity.class);
					intent2.putExtra("activity", "HomeActivity");
					startActivity(intent2);

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 游标动画
	 */
	private void initAnim(View view, int position) {
		AnimationUtils anim = new AnimationUtils();
		Animation button_ts = AnimationUtils.loadAnimation(this,
				R.anim.anim_button);
		// The button's bounce animation does not keep its end state, so the button snaps back
		// afterwards.
		button_ts.setFillAfter(false);
		view.startAnimation(button_ts);
		int margin = DensityUtil.dipTopx(this, 10);
		int offset = margin * 2 + cursorWidth;// 平移动画的偏移量，选项卡间隔10dp
		int currentIndex = 0;
		if (tab_1.isChecked()) {

			currentIndex = 0;
		} else if (tab_2.isChecked()) {

			currentIndex = 1;
		} else if (tab_3.isChecked()) {

			currentIndex = 2;
		} else if (tab_4.isChecked()) {

			currentIndex = 3;
		}
		Animation animation = new TranslateAnimation(offset * currentIndex,
				offset * position, 0, 0);
		animation.setFillAfter(true);// 图片停在动画结束位置
		animation.setDuration(300);// 动画持续时间
		cursor.startAnimation(animation);
		// While the cart tab is checked, the base translation moves 10dp left instead of 10dp
		// right.
		if (currentIndex == 2) {
			cursor.setTranslationX(DensityUtil.dipTopx(HomeActivity.this, -10));
		}
	}

	/**
	 * 二维码扫描返回的方法
	 */
	        @Override
	        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	            super.onActivityResult(requestCode, resultCode, data);
	            // 处理扫描结果（在界面上显示）
	            if (requestCode == 0 && resultCode == RESULT_OK) {
		    		//扫描成功跳转返回
		    		Bundle bundle = data.getExtras();
		    		String scanResult = bundle.getString("result");
		    		Log.i(" HomeActivity _===== onActivityResult    拿到的扫描结果："+scanResult);
		    		Toast.makeText(this, "扫描结果:"+scanResult, Toast.LENGTH_SHORT).show();
	            }
	        }

}
