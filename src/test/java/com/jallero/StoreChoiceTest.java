package com.jallero;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallero.jinnong.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LocationError_SelectionActivity;
import com.jallero.shop.activitys.ObtainNearAndOftenStoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreChoiceTest {
	static final String SHANGHAI = "31.2304,121.4737,上海市,人民广场";

	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	@After
	public void tearDown() {
		System.clearProperty("shop.location");
	}

	static ObtainNearAndOftenStoreActivity stores() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObtainNearAndOftenStoreActivity.class);
		intent.putExtra("homeCheckStore", "true");
		return AppDriver.start(ObtainNearAndOftenStoreActivity.class, intent);
	}

	/** The first text of each row, or of the row's given view. */
	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) >= 0)
				out.add(AppDriver.texts(AppDriver.row(list, i).findViewById(id)).get(0));
		return out;
	}

	static void choose(ObtainNearAndOftenStoreActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		list.performItemClick(null, pos, pos);
		AppDriver.settle();
	}

	@Test
	public void nearbyInDistanceOrderFromHomeTitleAndChooseLoggedOut() {
		System.setProperty("shop.location", SHANGHAI);
		HomeActivity home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.title_bg);
		ObtainNearAndOftenStoreActivity a = AppDriver.followTo(ObtainNearAndOftenStoreActivity.class);
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		assertEquals(List.of("3.3km", "1065.7km"), rows(list, R.id.distance_tv));
		choose(a, 0);
		home = AppDriver.followTo(HomeActivity.class);
		assertEquals("浦东店", AppDriver.texts(home.findViewById(R.id.titletx)).get(0));
	}

	@Test
	public void chooseSendsMallIdAndShowsInFrequentTab() {
		System.setProperty("shop.location", SHANGHAI);
		AppDriver.login();
		choose(stores(), 0);
		AppDriver.followTo(HomeActivity.class);
		assertEquals(2, AppDriver.server().last.get("customer.login.syncapp").optInt("mallID"));
		assertEquals(2, AppDriver.server().data.users.get(1001).mall);
		ObtainNearAndOftenStoreActivity a = stores();
		AppDriver.click(a, R.id.ofenRadio);
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		assertEquals(View.GONE, AppDriver.row(list, 0).findViewById(R.id.distance_linear).getVisibility());
	}

	@Test
	public void noPositionPickCityByHand() {
		ObtainNearAndOftenStoreActivity a = stores();
		assertEquals(View.VISIBLE, a.findViewById(R.id.location_error_linear).getVisibility());
		AppDriver.click(a, R.id.my_address);
		LocationError_SelectionActivity pick = AppDriver.followTo(LocationError_SelectionActivity.class);
		AppDriver.click(pick, R.id.comm_title);
		View pop = AppDriver.popup();
		ListView cities = (ListView) pop.findViewById(R.id.pop_listview);
		assertEquals(List.of("北京市", "上海市"), rows(cities, R.id.cityName));
		cities.performItemClick(null, 1, 1);
		pop.findViewById(R.id.please_select).performClick();
		assertEquals("上海市", AppDriver.texts(pick.findViewById(R.id.comm_title)).get(0));
		AppDriver.type(pick, R.id.hint_et, "人民广场");
		AppDriver.settle();
		ListView places = (ListView) pick.findViewById(R.id.city_store_listview);
		assertEquals(List.of("上海市人民广场"), rows(places, R.id.storeCountry));
		places.performItemClick(null, 0, 0);
		AppDriver.settle();
		ListView list = (ListView) AppDriver.followTo(ObtainNearAndOftenStoreActivity.class).findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		assertEquals(List.of("浦东店", "朝阳店"), rows((ListView) a.findViewById(R.id.nearOrofen_listview), R.id.storeName));
	}
}
