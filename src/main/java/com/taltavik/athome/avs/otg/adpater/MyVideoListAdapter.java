/*
 * Shows recorded videos, given as Mp4FileBean items, as ListView rows. Each row has an icon image,
 * a time parsed from the file name, the size in megabytes and a duration, with delete and forward
 * buttons. Rows are recycled through a holder kept in the view's tag. Duration is read by probing
 * each file with one MediaPlayer owned by the adapter. Each probe runs setDataSource, prepare,
 * getDuration and reset, so the player is idle again for the next row. release() frees that player
 * and should be the adapter's last call.
 */
package com.taltavik.athome.avs.otg.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.bean.Mp4FileBean;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.DateUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class MyVideoListAdapter extends BaseAdapter {
	private List<Mp4FileBean> fileBeans;
	private final LayoutInflater inflater;
	/**
	 * Created once in the constructor and shared by every duration lookup, so each lookup must
	 * leave it reset.
	 */
	private final MediaPlayer mediaPlayer;
	private Context mContext;
    DecimalFormat df=new DecimalFormat("0.00");

	public MyVideoListAdapter(Context context, List<Mp4FileBean> fileBeans) {
		this.mContext = context;
		this.fileBeans = fileBeans;
		inflater = LayoutInflater.from(mContext);
		mediaPlayer=new MediaPlayer();
	}

	@Override
	public int getCount() {
		return fileBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return fileBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of one row so that a recycled row skips the findViewById lookups.
	 */
	private class MyHolder {
		private RoundedImageView videolist_cell_icon;
		private TextView videolist_cell_date;
		private TextView videolist_cell_video_size;
		private TextView videolist_cell_video_duration;
		private ImageView videolist_cell_arrow;	
		private ImageView videolist_cell_forward;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MyHolder holder;
			// With no recycled view, a row is inflated and its views are cached in a holder set as
			// the tag. Otherwise that holder is read back.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = inflater.inflate(R.layout.item_record_video, null);
				holder.videolist_cell_icon = (RoundedImageView) convertView
						.findViewById(R.id.videolist_cell_icon);
				holder.videolist_cell_date = (TextView) convertView
						.findViewById(R.id.videolist_cell_date);
				holder.videolist_cell_video_size = (TextView) convertView
						.findViewById(R.id.videolist_cell_video_size);
				holder.videolist_cell_video_duration = (TextView) convertView
						.findViewById(R.id.videolist_cell_video_duration);
				holder.videolist_cell_arrow = (ImageView) convertView
						.findViewById(R.id.videolist_cell_arrow);
				holder.videolist_cell_forward = (ImageView) convertView
						.findViewById(R.id.videolist_cell_forward);

				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			final Mp4FileBean mp4FileBean=fileBeans.get(position);
			// The icon comes from the bean's separate iconPath, not from frames of the video
			// itself.
			Bitmap bitmap= BitmapFactory.decodeFile(mp4FileBean.getIconPath());
			holder.videolist_cell_icon.setImageBitmap(bitmap);
			final File file = mp4FileBean.getFile();
			// Listeners are set again on each bind so that a recycled row acts on the bean it now
			// shows.
			holder.videolist_cell_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					file.delete();
					// Mp4FileBean does not override equals, so this removes this exact bean
					// object.
					fileBeans.remove(mp4FileBean);
					notifyDataSetChanged();
				}
			});
			holder.videolist_cell_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.sendFileByOtherApp(mContext,file.getAbsolutePath());
				}
			});
			// Size is read before the name and date. If the file can't be opened, the date, size
			// and duration of a recycled row keep their old values.
			FileInputStream in = new FileInputStream(file);
			long sizeByte= in.available();
			in.close();
			String fileName = file.getName();
			// Strips a four-character extension such as ".mp4" to get the yyyyMMddHHmmss stamp
			// that is turned into display form.
			String datestr=fileName.substring(0, fileName.length() - 4);
			String dateText = DateUtil.dateString2dateString(datestr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
			holder.videolist_cell_date.setText(dateText);
			holder.videolist_cell_video_size.setText(df.format(sizeByte/(1024*1024.0))+"M");
			// The file is probed each time the row is bound, on the same thread that calls
			// getView.
			String duration=getFileDuration(file.getAbsolutePath());
			holder.videolist_cell_video_duration.setText(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	/** Releases the player; the screen calls it when it is destroyed. */
	public void release() {
		mediaPlayer.release();
	}

	/**
	 * Returns formatted text, or "" if the player can't open or prepare the file.
	 */
	private String getFileDuration(String filepath) {
		try{
			mediaPlayer.setDataSource(filepath);
			mediaPlayer.prepare();
			// getDuration gives milliseconds. The value goes to getDuration(String) as text and is
			// parsed back there.
			int duration=mediaPlayer.getDuration();
			mediaPlayer.reset();
			return getDuration(String.valueOf(duration));
		}catch (Exception e){
			e.printStackTrace();
			// return the player to idle so later files can still be read
			mediaPlayer.reset();
			return  "";
		}

	}
	/**
	 * 把一个millisecond数转换成xx小时xx分钟xx秒
	 */
	private String getDuration(String millis) {
		try {
			StringBuilder sb = new StringBuilder();
			// Integer division drops partial seconds, for example 3725400 ms gives 3725 s.
			int totalSeconds = Integer.parseInt(millis) / 1000;

			int hour = totalSeconds / 3600;
			// For 3725 s, hour is 1, minute is 62 - 60 = 2 and sec is 3725 - 120 - 3600 = 5.
			int minute = totalSeconds / 60 - hour * 60;
			int sec = totalSeconds - minute * 60 - hour * 3600;

			// The format string is picked by the largest non-zero unit. With hours it shows three
			// values, with minutes two, and otherwise seconds only, so 59 s uses the seconds-only
			// string.
			if (hour > 0) {
				sb.append(String.format(mContext.getResources().getString(R.string.record_video_hour_min_sec), hour, minute, sec));
			} else if (minute > 0) {
				sb.append(String.format(mContext.getResources().getString(R.string.video_list_video_time_duration_label), minute, sec));
			} else {
				sb.append(String.format(mContext.getResources().getString(R.string.video_list_video_time_duration_label_sec), sec));
			}
			return sb.toString();
		}catch (Exception e){
			e.printStackTrace();
			return  "";
		}
	}


}
