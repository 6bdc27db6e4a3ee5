/*
 * Lists the files of one directory, named by the "path" extra, in two tabs: videos whose names
 * hold ".mp4", each paired with an image file of the same base name, and images whose names hold
 * "capture". getData sorts the directory entries into these lists, and setAdapter binds them to
 * two ListViews with only the video list shown. onClick swaps which list is visible and slides an
 * indicator image between the tabs. Tapping an entry hands its file to another app through an
 * ACTION_VIEW intent.
 */
package com.taltavik.athome.avs.otg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.taltavik.athome.avs.otg.adpater.MyPicListAdapter;
import com.taltavik.athome.avs.otg.adpater.MyVideoListAdapter;
import com.taltavik.athome.avs.otg.bean.Mp4FileBean;
import com.taltavik.athome.avs.otg.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button back;
	private String path;
	/**
	 * Holds every entry whose name contains ".mp4"; getData turns each one into a Mp4FileBean in
	 * fileBeans.
	 */
	private List<File> mp4Files = new ArrayList<>();
	private ListView listView;
	private List<Mp4FileBean> fileBeans = new ArrayList<Mp4FileBean>();
	private MyVideoListAdapter adapter;
	/**
	 * Maps each name without its last four characters to the absolute path of that file, for files
	 * that are neither videos nor captures; getData uses it to find each video's thumbnail.
	 */
	private HashMap<String, String> imageMap = new HashMap<>();
	private ImageView iv_index;
	/**
	 * Is 0 while the video list shows and 1 for the picture list; the default 0 matches the
	 * visibility that setAdapter sets.
	 */
	private int currentIndex;
	private TextView tv_pic;
	private TextView tv_video;
	private ListView listView_pic;
	private List<String> captureList = new ArrayList<>();
	private MyPicListAdapter myPicListAdapter;
	private int indicatorOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video);
		path = getIntent().getStringExtra("path");
		// getData must run before setAdapter, because the adapters are built on the lists it
		// fills. It also sets indicatorOffset, which the tab clicks use.
		getData();
		initView();
		setAdapter();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// adapter is always assigned during onCreate by setAdapter, so it is not null here.
		adapter.release();
		super.onDestroy();
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		listView_pic.setOnItemClickListener(this);
		back.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_pic.setOnClickListener(this);
	}

	private void getData() {
		indicatorOffset = CommonUtil.dip2px(this, 96);
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles returns null when path is not a readable directory, and then all three
		// collections stay empty.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			String name = file.getName();

			// The ".mp4" test comes first, so a name holding both ".mp4" and "capture" is listed
			// as a video.
			if (name.contains(".mp4")) {
				mp4Files.add(file);
			} else if (name.contains("capture")) {
				captureList.add(file.getAbsolutePath());
			} else {
				// Assumes a three-letter extension, so "clip01.jpg" gives the key "clip01".
				String key = name.substring(0, name.length() - 4);
				imageMap.put(key, file.getAbsolutePath());
			}
		}
		for (int i = 0; i < mp4Files.size(); i++) {
			Mp4FileBean bean = new Mp4FileBean();
			File file = mp4Files.get(i);
			bean.setFile(file);
			String name = file.getName();
			// The same four-character cut turns "clip01.mp4" into "clip01", which finds
			// "clip01.jpg" in imageMap; a video with no match keeps no icon path.
			String key = name.substring(0, name.length() - 4);
			if (imageMap.containsKey(key)) {
				bean.setIconPath(imageMap.get(key));
			}
			fileBeans.add(bean);
		}

	}

	private void setAdapter() {

		adapter = new MyVideoListAdapter(this, fileBeans);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);

		myPicListAdapter = new MyPicListAdapter(this, captureList);
		listView_pic.setAdapter(myPicListAdapter);
		listView_pic.setVisibility(View.GONE);

	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);
		listView_pic = (ListView) findViewById(R.id.listView_pic);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		iv_index = (ImageView) findViewById(R.id.iv_index);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_video:
			// The guard skips a tap on the tab that is already active, so the animation never
			// starts from the wrong offset.
			if (currentIndex != 0) {
				moveIndicator(indicatorOffset, 0);
				currentIndex = 0;
				listView.setVisibility(View.VISIBLE);
				listView_pic.setVisibility(View.GONE);
			}

			break;
		case R.id.tv_pic:
			if (currentIndex != 1) {
				moveIndicator(0, indicatorOffset);
				currentIndex = 1;
				listView.setVisibility(View.GONE);
				listView_pic.setVisibility(View.VISIBLE);
			}

			break;
		}

	}

	/**
	 * The offsets are relative to the layout position, so only 0 and indicatorOffset are used.
	 * fillAfter holds the indicator at the end offset.
	 */
	private void moveIndicator(int from, int to) {
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		iv_index.startAnimation(animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String absolutePath = null;
			// Both ListViews share this listener, so the adapter type tells which list was tapped;
			// position then indexes fileBeans or captureList in the same order that adapter shows.
			if (parent.getAdapter() instanceof MyVideoListAdapter) {
				absolutePath = fileBeans.get(position).getFile().getAbsolutePath();
			} else {
				absolutePath = captureList.get(position);
			}

			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String packageName = getApplicationContext().getPackageName();
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				File file = new File(absolutePath);
				uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file);
			} else {
				uri = Uri.parse("file:///" + absolutePath);
			}
			if (absolutePath.contains(".mp4")) {
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}
}
