/*
 * Shows picture files, given as paths, as rows of a ListView. Each row has a thumbnail decoded
 * from the file, a time parsed from the file name, the size in megabytes, and delete and forward
 * buttons. Rows are recycled through a holder kept as the view's tag. The delete button removes
 * the file from disk and the path from the list, then refreshes the list. The forward button
 * passes the path to CommonUtil.sendFileByOtherApp. The list is kept by reference, so a delete
 * also shrinks the caller's list.
 */
package com.taltavik.athome.avs.otg.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.DateUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class MyPicListAdapter extends BaseAdapter {
	private List<String> fileBeans;
	private final LayoutInflater inflater;
	private Context mContext;
	/**
	 * Formats megabyte values with exactly two decimals, for example 1572864 bytes gives "1.50".
	 */
	DecimalFormat df=new DecimalFormat("0.00");

	public MyPicListAdapter(Context context, List<String> fileBeans) {
		this.fileBeans = fileBeans;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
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
	 * Caches a row's child views so that a recycled row does not need findViewById again.
	 */
	private class MyHolder {
		private RoundedImageView iv_capture;
		private TextView videolist_cell_date;
		private TextView videolist_cell_video_size;
		private ImageView videolist_cell_arrow;
		private ImageView videolist_cell_forward;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MyHolder holder;
			// A null convertView means there is no recycled row, so one is inflated and its views
			// are looked up once into a new holder. Otherwise the holder stored earlier is read
			// back from the tag.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = inflater.inflate(R.layout.item_record_pic, null);
				holder.iv_capture= (RoundedImageView) convertView.findViewById(R.id.iv_capture);
				holder.videolist_cell_date = (TextView) convertView
						.findViewById(R.id.videolist_cell_date);
				holder.videolist_cell_video_size = (TextView) convertView
						.findViewById(R.id.videolist_cell_video_size);
				holder.videolist_cell_arrow = (ImageView) convertView
						.findViewById(R.id.videolist_cell_arrow);
				holder.videolist_cell_forward = (ImageView) convertView
						.findViewById(R.id.videolist_cell_forward);

				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			final String picPath = fileBeans.get(position);
			final File file=new File(picPath);
			// Both listeners are set on every bind, not only on creation, because a recycled row
			// must act on the file it now shows. Each closure captures this row's picPath and
			// file.
			holder.videolist_cell_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					file.delete();
					// Removes the first path that is equal by value, then notifyDataSetChanged
					// redraws with one row fewer.
					fileBeans.remove(picPath);
					notifyDataSetChanged();
				}
			});
			holder.videolist_cell_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.sendFileByOtherApp(mContext,picPath);
				}
			});
			String fileName = file.getName();
			// Drops the last four characters, the extension such as ".jpg", leaving a stamp
			// expected in yyyyMMddHHmmss form. A name shorter than four characters throws here and
			// skips the rest of the bind.
			String datestr=fileName.substring(0, fileName.length() - 4);
			String dateText = DateUtil.dateString2dateString(datestr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
			holder.videolist_cell_date.setText(dateText);
			// BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves
			// the image view empty.
			Bitmap bitmap= BitmapFactory.decodeFile(picPath);
			holder.iv_capture.setImageBitmap(bitmap);
			FileInputStream in = new FileInputStream(file);
			// available() on a stream just opened is taken as the file size, and the stream is
			// closed at once.
			long sizeByte= in.available();
			in.close();
			// Dividing by 1024*1024.0 makes the result a double, for example 3145728 bytes shows
			// as "3.00M".
			holder.videolist_cell_video_size.setText(df.format(sizeByte/(1024*1024.0))+"M");
		} catch (Exception e) {
			// Failures are only logged. Fields not yet set keep whatever the recycled view showed
			// before; the buttons are set first, so they always act on this row's file.
			e.printStackTrace();
		}
		return convertView;
	}
}
