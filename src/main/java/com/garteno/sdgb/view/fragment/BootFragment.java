/*
 * A guide page built by newInstance with a drawable and a last-page flag, which are kept in fields
 * rather than in arguments. onSaveInstanceState writes both fields and onCreate reads them back,
 * so a page the system recreates keeps its image and its button. onCreateView draws the image and
 * shows the start button only on the last page.
 */
package com.garteno.sdgb.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.shenghuo.R;

/**
 * One guide page: the image as background; the last page also shows the start button, which opens
 * HomeActivity and finishes the guide.
 */
public final class BootFragment extends Fragment {
    private static final String KEY_CONTENT = "BootFragment:content";
    private static final String KEY_ISLAST = "BootFragment:islast";

    /**
     * The fields are set directly after construction; they survive recreation only through the
     * saved state below.
     */
    public static BootFragment newInstance(int img, boolean isLast) {
        BootFragment fragment = new BootFragment();
        fragment.img = img;
        fragment.isLast = isLast;
        return fragment;
    }

    private int img = 0;
    private boolean isLast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys are written together, so the image key alone decides. A first creation has no
        // bundle and keeps the newInstance values.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            img = savedInstanceState.getInt(KEY_CONTENT);
            isLast = savedInstanceState.getBoolean(KEY_ISLAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ac_boot_child, container, false);
        ImageView mainImage = (ImageView) view.findViewById(R.id.iv_main);
        mainImage.setBackgroundResource(img);
        LinearLayout buttonStart = (LinearLayout) view.findViewById(R.id.ll_start);
        if (isLast) {
            buttonStart.setVisibility(View.VISIBLE);
            buttonStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                    // Finishing the host activity after starting HomeActivity removes the guide,
                    // so going back from the home screen does not return to it.
                    getActivity().finish();
                }
            });
        } else {
            buttonStart.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, img);
        outState.putBoolean(KEY_ISLAST, isLast);
    }
}
