/*
 * Supplies rows for an Android list from a caller-supplied list of GpsBean items. getView inflates
 * the item_gps layout only when the list passes no recycled row. It caches the row's three images
 * and two texts in a ViewHodler stored as the row's tag, then fills them from the bean at that
 * position. Beans of type 1 to 6 become fixed action rows with one icon and a label. A type 0 bean
 * becomes a device row showing a name, battery, signal and GPS icons, and a status label.
 */
package com.telmefen.nyzj.GPS;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmefen.nyzj.R;

import java.util.List;

public class GpsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Held by reference, not copied, so getCount and getView read the caller's list live on every
	 * call.
	 */
	private List<GpsBean> mlist;

	public GpsAdapter(Context context, List<GpsBean> list) {
		this.mlist = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names whatever item currently sits at that index, not a
		// stable item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		// A null convertView means no row is being recycled; otherwise the row was built here
		// before and its tag already holds the holder with its five views.
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters declared in item_gps
			// are not applied.
			convertView = mInflater.inflate(R.layout.item_gps, null);
			viewHodler = new ViewHodler();
			viewHodler.imageView_gps = (ImageView) convertView
					.findViewById(R.id.id_gps_image_gps);
			viewHodler.imageView_gsm = (ImageView) convertView
					.findViewById(R.id.id_gps_image_gsm);
			viewHodler.imageView_battery = (ImageView) convertView
					.findViewById(R.id.id_gps_image_battery);
			viewHodler.textView = (TextView) convertView
					.findViewById(R.id.id_gps_textview_name);
			viewHodler.textView_state = (TextView) convertView
					.findViewById(R.id.id_gps_textview_state);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// Type is tested branch by branch; each of types 0 to 6 rewrites the label, the state text
		// and all three images, which a recycled row needs since it still shows its previous
		// item's content.
		GpsBean gpsBean = mlist.get(position);
		if (gpsBean.type == 1) {// 1，添加设备
			viewHodler.textView.setText("添加设备");
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.addgps);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		if (gpsBean.type == 2) {// 2，声音
			// open 0 labels the row with the enable action, any other value with the disable
			// action.
			if (gpsBean.open == 0) {// 关闭状态,需要开启
				viewHodler.textView.setText("开启通知");
			} else {
				viewHodler.textView.setText("关闭通知");
			}
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.sound);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		// 3，电子围栏
		if (gpsBean.type == 3) {
			// Same open test: 0 offers adding the fence, any other value offers deleting it.
			if (gpsBean.open == 0) {// 关闭状态,需要开启
				viewHodler.textView.setText("添加围栏");
			} else {
				viewHodler.textView.setText("删除围栏");
			}
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.fence);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		// 4，设置参数
		if (gpsBean.type == 4) {
			viewHodler.textView.setText("设置参数");
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.para);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		// 5，说明书
		if (gpsBean.type == 5) {
			viewHodler.textView.setText("说明书");
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.help);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		if (gpsBean.type == 6) {// 6，显示所有
			viewHodler.textView.setText("显示所有");
			viewHodler.textView_state.setText("");
			viewHodler.imageView_gps.setImageResource(R.drawable.empty);
			viewHodler.imageView_gsm.setImageResource(R.drawable.allgps);
			viewHodler.imageView_battery.setImageResource(R.drawable.empty);
		}
		// Device row: unlike the action rows, its gsm image shows signal strength instead of an
		// action picture.
		if (gpsBean.type == 0) {// 0：需要显示的设备gps,电池,信号,名称

			viewHodler.textView.setText(gpsBean.nickName);
			// Only status 1, 2 and 6 get live battery, signal and GPS icons; every other status,
			// including codes outside 0 to 6, takes the offline icon set below.
			if (gpsBean.status.equals("1") || gpsBean.status.equals("2")
					|| gpsBean.status.equals("6")) {// 运动,静止,报警
				// Battery levels 0 to 10 map onto five icons in uneven groups: 0-1 battery1, 2-4
				// battery2, 5-6 battery3, 7-8 battery4, 9-10 battery5; for example battery 4 shows
				// battery2, and any value outside 0 to 10 shows battery_no.
				switch (gpsBean.battery) {
				case 0:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery1);
					break;
				case 1:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery1);
					break;
				case 2:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery2);
					break;
				case 3:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery2);
					break;
				case 4:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery2);
					break;
				case 5:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery3);
					break;
				case 6:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery3);
					break;
				case 7:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery4);
					break;
				case 8:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery4);
					break;
				case 9:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery5);
					break;
				case 10:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery5);
					break;
				default:
					viewHodler.imageView_battery
							.setImageResource(R.drawable.battery_no);
					break;
				}

				// Signal levels 1 to 10 map in pairs onto five icons, so gsm 7 shows gsm4; 0 and
				// any other unlisted value fall to the default and show gsm1, the same as the
				// weakest level.
				switch (gpsBean.gsm) {// ==0
				case 1:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm1);
					break;
				case 2:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm1);
					break;
				case 3:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm2);
					break;
				case 4:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm2);
					break;
				case 5:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm3);
					break;
				case 6:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm3);
					break;
				case 7:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm4);
					break;
				case 8:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm4);
					break;
				case 9:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm5);
					break;
				case 10:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm5);
					break;
				default:
					viewHodler.imageView_gsm.setImageResource(R.drawable.gsm1);
					break;
				}
				// GPS levels use the same pairing as signal, so gps 3 shows gps2, and 0 or any
				// unlisted value shows gps1.
				switch (gpsBean.gps) {// ==0
				case 1:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps1);
					break;
				case 2:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps1);
					break;
				case 3:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps2);
					break;
				case 4:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps2);
					break;
				case 5:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps3);
					break;
				case 6:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps3);
					break;
				case 7:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps4);
					break;
				case 8:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps4);
					break;
				case 9:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps5);
					break;
				case 10:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps5);
					break;
				default:
					viewHodler.imageView_gps.setImageResource(R.drawable.gps1);
					break;
				}
			} else {// 离线
				// Offline statuses replace all three icons with their no-data versions.
				viewHodler.imageView_gps.setImageResource(R.drawable.gps_no);
				viewHodler.imageView_gsm.setImageResource(R.drawable.gsm_no);
				viewHodler.imageView_battery
						.setImageResource(R.drawable.battery_no);
			}
			// The state label is set for every status, online or not: codes 0 to 6 each have their
			// own text, only 6 is drawn red and the rest gray, and an unlisted code reuses the
			// text of code 5; the switch compares whole strings, so "06" counts as unlisted.
			switch (gpsBean.status) {// 设备状态：未开通=0 运动=1 静止=2 离线=3 欠费=4 异常=5 报警=6
			case "0":
				viewHodler.textView_state.setText("(未开通)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "1":
				viewHodler.textView_state.setText("(运动)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "2":
				viewHodler.textView_state.setText("(静止)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "3":
				viewHodler.textView_state.setText("(离线)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "4":
				viewHodler.textView_state.setText("(欠费)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "5":
				viewHodler.textView_state.setText("(异常)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			case "6":
				viewHodler.textView_state.setText("(警告)");
				viewHodler.textView_state.setTextColor(Color.RED);
				break;
			default:
				viewHodler.textView_state.setText("(异常)");
				viewHodler.textView_state.setTextColor(Color.GRAY);
				break;
			}
		}

		return convertView;

	}

	/**
	 * Inner holder caching the row's five child views so findViewById runs only when a row is
	 * first inflated.
	 */
	class ViewHodler {
		public ImageView imageView_gps;
		public ImageView imageView_gsm;
		public ImageView imageView_battery;
		public TextView textView;
		public TextView textView_state;
	}

}
