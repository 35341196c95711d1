package com.renvitix.ad.module.photopicker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitix.ad.base.helper.TbarViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义图片列表
 */
public class CPhotoPickerFragment extends PhotoPickerFragment {

    TextView handler;
    private TbarViewHelper tbarViewHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photopicker_cphotopicker,
                container, false);
    }

    @Override
    protected void doView() {
        super.doView();
        handler = (TextView) getTbarView().getHandlerView();
    }

    @Override
    protected void doListeners() {
        super.doListeners();
        getTbarView().setOnClickListener(new TbarViewHelper.OnHandlerClickListener() {

            @Override
            public void onClick(View handlerView) {
                List<String> imgs = mAdapter.getSelectedImages();
                List<String> result = new ArrayList<String>();
                for (String img : imgs) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("file://");
                    sb.append(img);
                    result.add(sb.toString());
                }
                Intent i = new Intent();
                i.putStringArrayListExtra("result",
                        (ArrayList<String>) result);
                getActivity().setResult(getActivity().RESULT_OK, i);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void doHandler(Bundle bundle) {
        super.doHandler(bundle);
        String title = bundle.getString("__title_");
        // -1 means no colour was given, so a stored value of -1 is ignored just like a missing
        // key.
        int bgColor = -1;
        if (bundle.containsKey("__bgcolor_")) {
            bgColor = bundle.getInt("__bgcolor_");
        }
        if (bgColor != -1) {
            getTbarView().setBackground(new ColorDrawable(bgColor));
        }
        setHandlerText(selectedImgs.size(), limit);
    }

    @Override
    public void onPhotoSelected(List<String> photos) {
        setHandlerText(photos.size(), limit);
    }

    private void setHandlerText(int current, int max) {
        // The branch tests the limit field. With limit 9 and 3 photos selected, the button shows
        // the photopicker_sure text formatted with 3 and 9; with -1 it shows the plain sure text.
        if (limit != -1) {
            handler.setText(String.format(getResources().getString(
                            R.string.photopicker_sure), current,
                    limit));
        } else {
            handler.setText(getResources().getString(R.string.sure));
        }
    }

    public TbarViewHelper getTbarView() {
        // The helper is created on first use and then reused, so the container view must already
        // be findable when this first runs.
        if (null == tbarViewHelper) {
            tbarViewHelper = TbarViewHelper
                    .newInstance(getActivity(),
                            findViewById(R.id.custom_actionbar_container));
        }
        return tbarViewHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK
                && requestCode == 1000) {
            mAdapter.addSelectedImg(path);
            // Clicking the handler returns at once with the new image included.
            getTbarView().getHandlerView().performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
