/*
 * Shows the reward wall, a list of apps from the cached list JSON that are neither registered nor
 * installed, each with icon, name, coin value, a free or paid mark and a checkbox. Each onResume
 * or point change reloads the list on a LoadingTask and sets a fresh adapter. Tapping a row, or
 * the download button for checked rows, opens the store page and records the package as opened,
 * which the install receiver later requires. Icons are cached as files named by package and loaded
 * per row on AsyncTasks.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.frecrelibrary.R;
import com.ixvarex.frecrelibrary.billing.BasePointActivity;
import com.ixvarex.frecrelibrary.network.LoadingTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.valraria.library.io.FileIOUtil;

import org.json.JSONException;

public class MyRewardActivity extends BasePointActivity {
	/**
	 * Parsed once from the cached JSON and kept for the activity's life. Each update trims it
	 * again, so entries removed once stay removed.
	 */
	private MyRewardList list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrewardwall);

		MyRewardIo.init(this);
		findViewById(R.id.myrewardwall_allselect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (MyRewardInfoModel iter : list.getList()) {
					iter.setChecked(true);
				}
				update();
			}
		});
		findViewById(R.id.myrewardwall_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (MyRewardInfoModel iter : list.getList()) {
					if (iter.isChecked()) {
						openMarket(iter.getPkg());
					}
				}
			}
		});

		setList();
	}

	protected void openMarket(String pkgName) {
		// The package name fills the id, the referrer source and the campaign; for example,
		// com.aaa.bbb gives the campaign com.aaa.bbb_myreward. The referrer is URL-encoded so it
		// stays one query parameter.
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+pkgName+"&referrer=utm_source%3D"+pkgName+"%26utm_medium%3Dmyreward%26utm_campaign%3D"+pkgName+"_myreward");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
		// Recording the package as opened lets MyRewardReciever accept its later install
		// broadcast. The flag is saved even if the user never installs.
		MyRewardIo.saveOpenedPkg(getApplicationContext(), pkgName);
	}


	private ListView listView;
	private void setList() {
		listView = (ListView)findViewById(R.id.myrewardwall_list);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
				);
		listView.setLayoutParams(params);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder holder = (ViewHolder)view.getTag();
				openMarket(holder.pkg);
			}
		});
	}

	public void update() {
		LoadingTask loadingTask = new LoadingTask(this, true) {
			@Override
			protected void before() {
				return;
			}

			@Override
			protected Object background() {
				if ( list == null ) {
					String listJson = MyRewardIo.getListJson(getApplicationContext());
					// No list has been saved yet, for example when the wall is opened before any
					// download succeeded, so the activity closes.
					if ( listJson == null ) {
						Log.e("trace", "listJson is null");
						finish();
						return null;
					}
					try {
						list = new MyRewardList().build(listJson);
					} catch (JSONException e) {
						Log.d("ixvarex", listJson);
						e.printStackTrace();
						return null;
					}
				}
				// Runs on every update, so apps installed or registered since the last load drop
				// out of the wall.
				list.trimAlreadyRegistered(getApplicationContext());
				return list;
			}

			@Override
			protected void after(Object result) {
				// A null result means the JSON was missing or could not be parsed. An empty JSON
				// array still shows the wall, with no rows.
				if ( result == null ) {
					finish();
				} else {
					MyRewardList list = (MyRewardList) result;
					List<MyRewardInfoModel> arrayList = list.getList();
					MyRewardAdapter adapter = new MyRewardAdapter(getApplicationContext(), R.layout.myrewardwall_record, arrayList);
					listView.setAdapter(adapter);
				}
			}
		};
		loadingTask.execute();
	}

	@Override
	protected void onPointChange(String pointString) {
		update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	public static class ViewHolder{
		private ImageView appIcon;
		private TextView appName;
		private TextView point;
		private CheckBox checkBox;
		private ImageView isFree;
		protected String pkg;
	}

	public class MyRewardAdapter extends ArrayAdapter<MyRewardInfoModel> {
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;

		public MyRewardAdapter(Context context, int textViewResourceId, List<MyRewardInfoModel> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new ImageLoader();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myrewardwall_record, parent ,false);

				holder = new ViewHolder();
				holder.appIcon = (ImageView)convertView.findViewById(R.id.myrewardwall_record_icon);
				holder.appName = (TextView)convertView.findViewById(R.id.myrewardwall_record_appname);
				holder.point = (TextView)convertView.findViewById(R.id.myrewardwall_record_point);
				holder.checkBox = (CheckBox)convertView
						.findViewById(R.id.myrewardwall_record_checkbox);
				final ViewHolder capturedHolder = holder;
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The listener stays with the row view across rebinds, so it finds its
						// model through the checkbox tag rather than a captured model.
						MyRewardInfoModel model = (MyRewardInfoModel) capturedHolder.checkBox.getTag();
						model.setChecked(isChecked);
					}
				});
				holder.isFree = (ImageView)convertView
						.findViewById(R.id.myrewardwall_record_isfree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			MyRewardInfoModel myReward = getItem(position);

			holder.appName.setText(myReward.getAppName());
			holder.point.setText(myReward.getPoint() + " coins");
			// The icon view's tag holds this record's url, so ImageLoader can tell whether the row
			// still shows this record when its bitmap arrives.
			holder.appIcon.setTag(myReward.getIconUrl());
			if (myReward.isFree()) {
				holder.isFree.setImageResource(R.drawable.free);
			} else {
				holder.isFree.setImageResource(R.drawable.paid);
			}
			// The tag is set before setChecked because setChecked can fire the listener. In the
			// other order, a recycled row would write its new state into the previous record's
			// model.
			holder.checkBox.setTag(myReward);
			if (myReward.isChecked() ) {
				holder.checkBox.setChecked(true);
			}else {
				holder.checkBox.setChecked(false);
			}
			holder.pkg = myReward.getPkg();

			mImageLoader.load(holder, myReward);

			return convertView;
		}
	}

	public class ImageLoader {
		public void load(final ViewHolder holder, final MyRewardInfoModel myReward) {
			new AsyncTask<String, String, Bitmap>(){
				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;

					String rootDir = MyRewardIo.getRootDirectory(getApplicationContext());
					// The icon file is named by package; for example, the root directory
					// .../myReward plus com.aaa.bbb gives .../myReward/com.aaa.bbb.
					String localFilePath = rootDir + "/" + myReward.getPkg();
					// Rejects a package string that would resolve outside the root directory, such
					// as one with ../ segments.
					if ( ! isInsideDirectory(String.valueOf(rootDir), localFilePath) ) {
						Log.d("ixvarex", "myreward invalid icon path"+localFilePath);
						return bitmap;
					}
					boolean localFileExists = FileIOUtil.exists(localFilePath);
					// A missing file is fetched from the icon url and saved before decoding, so
					// later binds read it from disk. Any failure returns null, which leaves the
					// icon unchanged.
					if ( ! localFileExists ) {
						Bitmap localBitmap = MyRewardServer.getIcon(getApplicationContext(), myReward.getIconUrl());
						if ( localBitmap == null ) {
							Log.d("ixvarex", "myreward get bitmap fail"+localFilePath);
							return bitmap;
						}

						boolean saveSuccess = FileIOUtil.saveBitmap(localFilePath, localBitmap);
						if ( ! saveSuccess ) {
							Log.d("ixvarex", "myreward save bitmap fail"+localFilePath);
							return bitmap;
						}
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(localFilePath, options);

					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if ( bitmap == null || this == null ) {
						Log.d("ixvarex", "myreward bitmap == null || this == null");
						return;
					}
					// Draws only if the row's icon tag is still this record's url object. A row
					// rebound to another record in the meantime keeps that record's icon.
					if (holder.appIcon.getTag() == myReward.getIconUrl()) {
						holder.appIcon.setImageBitmap(bitmap);
					}
				}
			}.execute();
		}
	}

	private static boolean isInsideDirectory(String baseDir, String path) {
		try {
			// Canonical paths resolve .. segments and symbolic links before the comparison.
			// Appending the separator to the base makes a sibling such as .../myRewardX fail the
			// prefix test, and an IOException counts as outside.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
