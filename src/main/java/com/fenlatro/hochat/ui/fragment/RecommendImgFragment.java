/*
 * Shows one image with rounded corners in a recommendation layout; bindData lets the caller store
 * an image address in imageUrl.
 */
package com.fenlatro.hochat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.img.ImgLoader;

public class RecommendImgFragment extends Fragment {
    private String imageUrl;
    private ImageView image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root layout parameters from the layout file are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_recommend_img,
                null);
        image = rootView.findViewById(R.id.image_iv);
        String url = "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=1027245443,3552957153&fm=26&gp=0.jpg";
        // The loaded image is drawn with a corner radius of 29.
        ImgLoader.displayRound(url, image,29);
        return rootView;
    }

    public void bindData(String url) {
        imageUrl = url;
    }

}
