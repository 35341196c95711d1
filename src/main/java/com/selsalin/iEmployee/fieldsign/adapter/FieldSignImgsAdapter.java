package com.selsalin.iEmployee.fieldsign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.iEmployee.fieldsign.R;
import com.renvitix.ad.base.adapter.TBaseAdapter;
import com.renvitix.ad.base.adapter.ViewHolder;
import com.renvitix.ad.base.helper.ImageLoaderHelper;

import java.util.List;

public class FieldSignImgsAdapter extends TBaseAdapter<String> {

	public FieldSignImgsAdapter(Context context, List<String> listData) {
		super(context, R.layout.item_fragment_fieldsignadd_imgs, listData);
	}

	@Override
	public void doHandler(ViewHolder holder, int position, View convertView,
			ViewGroup parent) {
		ImageView ivImg = (ImageView) holder.getView(R.id.item_img);
		String path = getItem(position);
		// Items must be non-null, since startsWith is called on each one.
		if (!path.startsWith("file://")) {
			path = HttpHelper.getHttpConfig(getContext())
					.getBasePath() + path;
			ImageLoaderHelper.getInstance(getContext()).displayImage(path,
					ivImg);
		} else {
			ImageLoaderHelper.getInstance(getContext()).getImageLoader()
					.displayImage(path, ivImg);
		}
	}

}
