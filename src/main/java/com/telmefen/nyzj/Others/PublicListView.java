/*
 * A ListView adds a weather header and a loading footer, and raises a load callback when scrolling
 * stops at the end of the list. When built it shows the cached weather bean, if a city id and a
 * title were saved, and then starts the AMap location client. The first fix stops location. If the
 * district matches the cached city, a forecast is fetched only when the cached weather is older
 * than timeInter minutes. Otherwise the city id is looked up with getMjCity and a forecast is
 * requested. Forecast results fill the header views and are saved through utilTool.storeWeather.
 * Callers set PublicLoadInterface, call loadComplete after each page and end with
 * destoryLocationListener.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.telmefen.nyzj.Activity.Activity_mj_weather;
import com.telmefen.nyzj.Adapter.CityBean;
import com.telmefen.nyzj.Adapter.WeatherBean;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//通用ListView
public class PublicListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener, WeatherSearch.OnWeatherSearchListener {
	/**
	 * Footer whose child tr is visible only while a page load is running.
	 */
	private View foot;
	private View header;
	/**
	 * Tapping this weather area opens the weather page for cityBean.
	 */
	private LinearLayout layout;
	private LinearLayout layout_city;
	private TextView tv_city;
	private TextView tv_wind_today;
	private TextView tv_tittle;
	private TextView tv_temp_today;
	private TextView tv_wind_to;
	private TextView tv_temp_to;
	private ImageView iv_today;
	private ImageView iv_to;
	private Context mcontext;

	private WeatherSearchQuery mquery;
	private WeatherSearch mweathersearch;
	private UtilTool utilTool = new UtilTool();
	private LocationClient mLocationClient = null;
	private LocalWeatherForecast weatherforecast;
	private LocalWeatherLive weatherlive;
	/**
	 * Loaded from storage in initView; the located district is matched against name, and id stays
	 * null until storage or getMjCity supplies it.
	 */
	private CityBean cityBean = null;
	/**
	 * Minutes cached weather is kept, e.g. updateTime 10:00 and now 10:41 give a diff of 41 > 40,
	 * so a new forecast is fetched.
	 */
	private int timeInter = 40;

	/**
	 * A new client is made on each upadateLocation call and released in destoryLocationListener.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	public PublicListView(Context context) {
		super(context);
		init(context);
	}

	public PublicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PublicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mcontext = context;
		// The footer's progress row starts hidden, and header and footer are added here so they
		// are in place before any caller sets an adapter.
		foot = LayoutInflater.from(context).inflate(R.layout.foot, null);
		header = LayoutInflater.from(context).inflate(R.layout.header, null);
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		initView();
		addHeaderView(header);
		addFooterView(foot);
		setOnScrollListener(this);
	}

	private void initView() {
		layout = (LinearLayout) header.findViewById(R.id.id_layout_weather);
		layout_city = (LinearLayout) header.findViewById(R.id.id_layout_city);
		tv_city = (TextView) header.findViewById(R.id.id_tv_city);
		tv_wind_today = (TextView) header.findViewById(R.id.id_tv_wind_today);
		tv_tittle = (TextView) header.findViewById(R.id.id_tv_tittle);
		tv_temp_today = (TextView) header.findViewById(R.id.id_tv_temp_today);
		tv_wind_to = (TextView) header.findViewById(R.id.id_tv_wind_to);
		tv_temp_to = (TextView) header.findViewById(R.id.id_tv_temp_to);
		iv_today = (ImageView) header.findViewById(R.id.id_iv_weather_today);
		iv_to = (ImageView) header.findViewById(R.id.id_iv_weather_to);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// cityBean.id, from storage or getMjCity, goes into the page URL, which is passed
				// to Activity_mj_weather as the extra url.
				if (cityBean != null) {
					String url = "http://cdn.moji.com/html5/moji_weather/weather/index.html?download_complex=1&platform=toutiao&channelno=5053&download_logo=1"
							+ "&cityid=" + cityBean.id + "#tt_daymode=1";
					Intent it = new Intent(mcontext,
							Activity_mj_weather.class);
					it.putExtra("url", url);
					mcontext.startActivity(it);
				}
			}
		});
		// The stored beans are used without a null check, and saved weather is shown only when
		// both a city id and a title exist, so the header has content before the first fix.
		cityBean = utilTool.getCityBean();
		WeatherBean weatherBean = utilTool.getWeatherBean();
		if (cityBean.id != null && weatherBean.tittle != null) {
			resumeWeather(weatherBean);
		}
		// Location starts every time the view is built.
		upadateLocation();
	}

	private void resumeWeather(WeatherBean bean) {
		try {
			Log.i("getWeatherStore", "store");
			tv_city.setText(bean.location);
			tv_tittle.setText(bean.tittle);
			tv_temp_today.setText(bean.temp);
			tv_wind_today.setText(bean.wind);
			iv_today.setImageResource(utilTool.getWeatherPic(bean.weather));
			iv_to.setImageResource(utilTool.getWeatherPic(bean.weather_to));
			layout.setBackgroundResource(utilTool.getWeatherBg(bean.weather));
			tv_temp_to.setText(bean.temp_to);
			tv_wind_to.setText(bean.weather_to);
			setWeatherTittle(bean.weather);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("diff", "error");
		}
	}

	//高德定位
	private void upadateLocation() {
		if (locationOption == null) {
			locationOption = new AMapLocationClientOption();
		}
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		locationClient = new AMapLocationClient(mcontext);
		locationOption = getDefaultOption();
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		// Fixes arrive in locationListener.
		locationClient.startLocation();
	}

	/**
	 * Battery-saving, network-based location repeating every 2 s with address lookup; the listener
	 * stops the client after the first non-null fix. setLocationProtocol is static, so it applies
	 * to every client in the process, not just mOption.
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式
		mOption.setGpsFirst(false);//设置是否gps优先
		mOption.setHttpTimeOut(30000);//设置网络请求超时时间
		mOption.setInterval(2000);//设置定位间隔
		mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);//设置是否单次定位
		mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
		mOption.setSensorEnable(false);//设置是否使用传感器
		mOption.setWifiScan(true); //设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
		return mOption;
	}

	//高德定位监听
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// The first non-null fix stops further updates.
			if (aMapLocation!=null) {
				locationClient.stopLocation();//停止定位
				String district=aMapLocation.getDistrict();
				String city=aMapLocation.getCity();
				String province=aMapLocation.getProvince();
				String code=aMapLocation.getAdCode();
				// The match is by substring, e.g. district "Hill District" contains name "Hill",
				// so a cached short name still counts as the same place.
				if (cityBean.id!= null&&district.contains(cityBean.name)) {
					try {
						// Both times go through the same format, so the difference compares like
						// with like; d2 round-trips the current time through the format to drop
						// milliseconds.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						WeatherBean weatherBean=utilTool.getWeatherBean();
						if (weatherBean.tittle!=null) {
							Date d1=sdf.parse(weatherBean.updateTime);
							Log.i("updateTime", weatherBean.updateTime);
							String d2=sdf.format(new Date());
							Date d3=sdf.parse(d2);
							// Integer division gives whole minutes, e.g. a gap of 2,460,000 ms
							// gives 41.
							long diff=(d3.getTime()-d1.getTime())/(1000*60);
							if (diff>timeInter) {
								searchforcastsweather(aMapLocation.getAdCode());
							}
						}else {
							// No cached title means no weather has been saved yet, so the fetch
							// happens at once.
							searchforcastsweather(aMapLocation.getAdCode());
						}
					} catch (ParseException e) {
						// An unparsable updateTime also forces a fetch.
						searchforcastsweather(aMapLocation.getAdCode());
						e.printStackTrace();
					}
				}else {
					Log.i("getMj", "Mj"+cityBean.name);
					// The forecast below may come before the city id, so it shows the new district.
					cityBean.name = district;
					// The id lookup and this forecast run in parallel; a successful lookup
					// requests the forecast once more by adCode.
					getMjCity(district,city,province,code);
					searchforcastsweather(aMapLocation.getAdCode());
				}
				Log.i("gaode", district+" "+city+" adCode"+code+" cityCode"+aMapLocation.getCityCode());
			}
		}
	};

	/**
	 * Called with an adCode; each call builds a new query and search object with this view as
	 * listener, so results come back in onWeatherForecastSearched.
	 */
	private void searchforcastsweather(String city) {
		mquery = new WeatherSearchQuery(city,
				WeatherSearchQuery.WEATHER_TYPE_FORECAST);
		mweathersearch = new WeatherSearch(mcontext);
		mweathersearch.setOnWeatherSearchListener(this);
		mweathersearch.setQuery(mquery);
		mweathersearch.searchWeatherAsyn(); // 异步搜索
	}

	/**
	 * Only forecast queries are made here, so live results are left unhandled.
	 */
	@Override
	public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLive,
			int rCode) {
	}

	@Override
	public void onWeatherForecastSearched(
			LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
		// Only rCode 1000 with a non-empty forecast list updates the header; everything else is
		// only logged.
		if (rCode == 1000) {
			if (localWeatherForecastResult != null
					&& localWeatherForecastResult.getForecastResult() != null
					&& localWeatherForecastResult.getForecastResult()
							.getWeatherForecast() != null
					&& localWeatherForecastResult.getForecastResult()
							.getWeatherForecast().size() > 0) {
				weatherforecast = localWeatherForecastResult.getForecastResult();
				forecastlist = weatherforecast.getWeatherForecast();
				upWeatherByGaoDe();
			} else {
				Log.i("gaode", "获取天气失败");
			}
		} else {
			Log.i("gaode", "获取天气失败:" + rCode);
		}
	}

	/**
	 * Daily forecasts, where index 0 is today and index 1 is tomorrow; null until the first
	 * successful search.
	 */
	private List<LocalDayWeatherForecast> forecastlist = null;

	private void upWeatherByGaoDe() {
		Log.i("Gaode updateTime:", weatherforecast.getReportTime());
		// At least today and tomorrow are needed, and a one-day list leaves the header unchanged.
		if (forecastlist.size() > 1) {
			LocalDayWeatherForecast forecast_today = forecastlist.get(0);
			LocalDayWeatherForecast forecast_tomorrow = forecastlist.get(1);
			tv_city.setText("当前:" + cityBean.name);
			Date date = new Date();
			// Local hour 0 to 23; above 16, i.e. from 17:00, night values are shown, e.g. 18 picks
			// night weather and 16 picks day weather.
			long hours = date.getHours();
			Log.i("gaode", hours + "");
			WeatherBean weatherBean = new WeatherBean();
			if (hours > 16) {
				setWeatherTittle(forecast_today.getNightWeather());
				iv_today.setImageResource(utilTool.getWeatherPic(forecast_today
						.getNightWeather()));
				layout.setBackgroundResource(utilTool.getWeatherBg(forecast_today
						.getNightWeather()));
				tv_wind_today.setText(forecast_today.getNightWeather() + "·"
						+ forecast_today.getNightWindDirection()
						+ forecast_today.getNightWindPower() + "级");
				weatherBean.weather = forecast_today.getNightWeather();
				weatherBean.weather_to = forecast_tomorrow.getNightWeather();

			} else {
				setWeatherTittle(forecast_today.getDayWeather());
				iv_today.setImageResource(utilTool.getWeatherPic(forecast_today
						.getDayWeather()));
				layout.setBackgroundResource(utilTool.getWeatherBg(forecast_today
						.getDayWeather()));
				tv_wind_today.setText(forecast_today.getDayWeather() + "·"
						+ forecast_today.getDayWindDirection()
						+ forecast_today.getDayWindPower() + "级");
				weatherBean.weather = forecast_today.getDayWeather();
				weatherBean.weather_to = forecast_tomorrow.getDayWeather();
			}
			// Shows the day and night temperatures, e.g. 28 and 19 give 28℃/19℃.
			tv_temp_today.setText(forecast_today.getDayTemp() + "℃" + "/"
					+ forecast_today.getNightTemp() + "℃");
			iv_to.setImageResource(utilTool.getWeatherPic(forecast_tomorrow
					.getDayWeather()));
			tv_temp_to.setText(forecast_tomorrow.getDayTemp() + "℃" + "/"
					+ forecast_tomorrow.getNightTemp() + "℃");
			tv_wind_to.setText(forecast_tomorrow.getDayWeather());

			// The bean is filled from the views' text, so resumeWeather later shows the same
			// strings. updateTime takes the report time that the freshness check in
			// locationListener parses.
			weatherBean.tittle = tv_tittle.getText().toString();
			weatherBean.location = tv_city.getText().toString();
			weatherBean.updateTime = weatherforecast.getReportTime();
			weatherBean.temp = tv_temp_today.getText().toString();
			weatherBean.temp_to = tv_temp_to.getText().toString();
			weatherBean.wind = tv_wind_today.getText().toString();
			weatherBean.weather_to = tv_wind_to.getText().toString();
			utilTool.storeWeather(weatherBean);

			Log.i("gaode_toady",
					forecast_today.getDayWeather() + " 温度:"
							+ forecast_today.getDayTemp() + "/"
							+ forecast_today.getNightTemp() + " 风"
							+ forecast_today.getDayWindDirection()
							+ forecast_today.getDayWindPower());
			Log.i("gaode_tomorrow",
					forecast_tomorrow.getDayWeather() + " 温度:"
							+ forecast_tomorrow.getDayTemp() + "/"
							+ forecast_tomorrow.getNightTemp() + " 风"
							+ forecast_tomorrow.getDayWindDirection()
							+ forecast_tomorrow.getDayWindPower());
		}
	}

	/**
	 * Posts district and province under the tag weather, so destoryLocationListener can cancel it.
	 * On code 200 the first data entry fills cityBean, which is stored and then used for a
	 * forecast by adCode.
	 */
	private void getMjCity(final String district,String city,String province,final String adCode) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("district", district);
		map.put("province", province);
		String url = "weather/get_cityid.php";
		VolleyRequest.Post(url, "weather", map,
				new VolleyInterface() {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("getMjCity", result);
							// Any other code or a JSON error leaves cityBean as it was, apart from
							// the name the listener has already set.
							if (jsonObject.getInt("code") == 200) {
								JSONObject object = jsonObject
										.getJSONArray("data").getJSONObject(0);
								cityBean.name = district;
								cityBean.id = object.getString("mj_id");
								cityBean.name_en = object
										.getString("name_en");
								cityBean.name_py = object
										.getString("name_py");
								cityBean.weathercnid = object
										.getString("weathercnid");
								cityBean.adCode=adCode;
								cityBean.city=city;
								cityBean.province=province;
								utilTool.storeCity(cityBean);
								searchforcastsweather(cityBean.adCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Log.i("volleyError", error.toString());
					}
				});
	}

	/**
	 * Checks run from most to least severe, so 暴雨 takes the first branch before the general 雨
	 * check, and a text containing both 雨 and 晴 gets a rain label. weather must not be null.
	 */
	private void setWeatherTittle(String weather) {
		if (weather.contains("暴雨")) {
			tv_tittle.setText("极不适宜放牧");
			tv_tittle.setBackgroundResource(R.drawable.textview_red_noborder);
		} else if (weather.contains("大雨") || weather.contains("中雨")) {
			tv_tittle.setText("不适宜放牧");
			tv_tittle.setBackgroundResource(R.drawable.textview_yellow_noborder);
		} else if (weather.contains("雨")) {
			tv_tittle.setText("可以放牧");
			tv_tittle.setBackgroundResource(R.drawable.textview_blue_noborder);
		} else if (weather.contains("晴") || weather.contains("多云")
				|| weather.contains("阴")) {
			tv_tittle.setText("非常适宜放牧");
			tv_tittle.setBackgroundResource(R.drawable.textview_green_noborder);
		} else {
			tv_tittle.setText("适宜放牧");
			tv_tittle.setBackgroundResource(R.drawable.textview_green_noborder);
		}
	}

	/**
	 * Position just past the last visible row, e.g. first 10 plus 8 visible gives 18, which equals
	 * allitem at the end of an 18-row list, footer included.
	 */
	private int fastitem;
	private int allitem;
	/**
	 * Allows only one load at a time; only loadComplete clears it.
	 */
	private boolean isLoading;
	/**
	 * Must be set before the list can be scrolled to its end.
	 */
	private PublicLoadInterface load;

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		fastitem = firstVisibleItem + visibleItemCount;
		allitem = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row on screen and no load is running; a
		// list too short to scroll never fires it.
		if (fastitem == allitem && scrollState == this.SCROLL_STATE_IDLE
				&& isLoading == false) {
			isLoading = true;
			foot.findViewById(R.id.tr).setVisibility(View.VISIBLE);
			load.onLoad();
		}
	}

	/**
	 * Callers must call this after each load, whether it succeeded or failed, or no further load
	 * is raised.
	 */
	public void loadComplete() {
		isLoading = false;
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
	}

	public void setPublicLoadInterface(PublicLoadInterface loads) {
		this.load = loads;
	}

	/**
	 * Cancels pending Volley requests tagged weather and destroys the location client; nulling the
	 * client and its option keeps the destroyed client from being used again.
	 */
	public void destoryLocationListener() {
		MyApplication.getHttpQueues().cancelAll("weather");
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	public interface PublicLoadInterface {
		public void onLoad();
	}
}
