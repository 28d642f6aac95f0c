/*
 * Shows one full-screen image page, loaded from the image address given to newInstance, with the
 * start button inside its layout always hidden. The address and the last-page flag live in plain
 * fields rather than in fragment arguments, so onSaveInstanceState writes them to the bundle and
 * onCreate reads them back when the fragment is rebuilt.
 */
package com.garteno.sdgb.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;

public final class IndexViewPaperFragment extends Fragment {
    private static final String KEY_CONTENT = "BootFragment:content";
    private static final String KEY_ISLAST = "BootFragment:islast";

    /**
     * Fields are set directly on the new instance, so after the system recreates the fragment they
     * come back only through the saved-state bundle.
     */
    public static IndexViewPaperFragment newInstance(String img,boolean isLast) {
        IndexViewPaperFragment fragment = new IndexViewPaperFragment();
        fragment.img = img;
        fragment.isLast = isLast;
        return fragment;
    }

    private String img = "";
    private boolean isLast = false;
    private View view = null;
    private ImageView mainImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are restored only when the content key is present; otherwise the fields keep
        // what newInstance set.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            img = savedInstanceState.getString(KEY_CONTENT);
            isLast = savedInstanceState.getBoolean(KEY_ISLAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ac_boot_child, null);
        mainImage = (ImageView) view.findViewById(R.id.iv_main);
        AppInfo.imageLoader.displayImage(img, mainImage, AppInfo.displayOption4_3);
        Button enterBtn = (Button) view.findViewById(R.id.bt_start);
        enterBtn.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, img);
        outState.putBoolean(KEY_ISLAST, isLast);
    }
}
