/*
 * Binds each field-sign record to a list row. A row shows a static map image for the record's
 * coordinates, a horizontal strip of thumbnails for its stored image paths, and formatted address
 * and time text. Image paths are treated as server-relative and get the base path from the HTTP
 * config before loading. Rows are recycled, so the thumbnail strip is emptied and rebuilt on every
 * bind.
 */
package com.selsalin.iEmployee.fieldsign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.constant.ModuleFieldSignConstant;
import com.selsalin.iEmployee.fieldsign.model.FieldSignModel;
import com.renvitix.ad.base.adapter.TBaseAdapter;
import com.renvitix.ad.base.adapter.ViewHolder;
import com.renvitix.ad.base.helper.ImageLoaderHelper;

import java.util.List;

public class FieldSignAdapter extends TBaseAdapter<FieldSignModel> {

	public FieldSignAdapter(Context context, List<FieldSignModel> listData) {
		super(context, R.layout.item_fragment_fieldsign, listData);
	}

	@Override
	public void doHandler(ViewHolder holder, int position, View convertView,
			ViewGroup parent) {

		FieldSignModel model = getItem(position);
		List<String> paths = model.getPaths();

		ImageView ivLocation = (ImageView) holder.getView(R.id.item_location_img);
		TextView tvAddress = (TextView) holder.getView(R.id.item_address_detail);
		TextView tvTime = (TextView) holder.getView(R.id.item_time_detail);
		LinearLayout llContainer = (LinearLayout) holder.getView(R.id.item_imgs_container);
		// This clears thumbnails left from a recycled row; without it, images from earlier
		// bindings would pile up in the strip.
		llContainer.removeAllViews();

		// Longitude goes first, then latitude, filling the template's two %f slots in the center
		// parameter in that order.
		String pathLoc = String.format(
				ModuleFieldSignConstant.BDMAP_STATIC_IMAGE, model.getLng(),
				model.getLat());

		ImageView iv;
		LinearLayout.LayoutParams lp;

		// The paths list must be non-null. An empty list leaves the strip empty, and only the map
		// and text are shown.
		for (int i = 0, len = paths.size(); i < len; i++) {
			String path = HttpHelper.getHttpConfig(
					getContext()).getBasePath() + paths.get(i);
			iv = new ImageView(getContext());
			iv.setTag(path);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder is set as the background, so it stays visible behind the image until
			// the loader fills it in.
			iv.setBackgroundDrawable(getContext().getResources().getDrawable(
					R.drawable.pictures_no));
			// Fixed width of dp_36 and a height of MATCH_PARENT; the left margin of 5 is in pixels.
			lp = new LinearLayout.LayoutParams(getContext().getResources()
					.getDimensionPixelOffset(R.dimen.dp_36), LinearLayout.LayoutParams.MATCH_PARENT);
			// This 5 is raw pixels, unlike the width, so the gap between thumbnails varies in size
			// across screen densities.
			lp.setMargins(5, 0, 0, 0);
			iv.setLayoutParams(lp);

			llContainer.addView(iv);

			ImageLoaderHelper.getInstance(getContext()).displayImage(path, iv);
		}

		ImageLoaderHelper.getInstance(getContext()).displayImage(pathLoc,
				ivLocation);

		tvAddress
				.setText(String.format(getContext().getResources().getString(
						R.string.fieldsign_address_detail), model.getAddress()));
		tvTime.setText(String
				.format(getContext().getResources().getString(
						R.string.fieldsign_time_detail), model.getDatetime()));
	}

}
