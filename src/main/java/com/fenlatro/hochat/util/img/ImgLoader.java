/*
 * Loads images into ImageView widgets through the app's generated Glide API. Each static method
 * builds one request from a string URI or a resource id, optionally adding a fallback drawable, a
 * shape transformation and a blur. Every request starts from the application context, so it
 * follows the application lifecycle rather than any Activity or Fragment. Each request ends with
 * into() on the target view, which starts the load and replaces any earlier request on that view.
 * No state is kept between calls, and transformations are created fresh for each request.
 */
package com.fenlatro.hochat.util.img;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.fenlatro.hochat.GlideApp;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.util.DpUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImgLoader {


    /**
     * thumbnail(0.3f) first decodes a copy at 30% of the target size, then swaps in the full-size
     * result once it is ready.
     */
    public static void display(String uri, final ImageView imageView) {
        GlideApp.with(MyApplication.getContext()).load(uri).thumbnail(0.3f).into(imageView);
    }

    /**
     * Resource ids load locally, so the resource-id overloads in this class request no thumbnail.
     */
    public static void display(int resId, final ImageView imageView) {
        GlideApp.with(MyApplication.getContext()).load(resId).into(imageView);
    }

    /**
     * failImage serves as both the placeholder while loading and the error drawable, so an
     * unreachable uri leaves the view showing failImage.
     */
    public static void display(String uri, final ImageView imageView, int failImage) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }

    /**
     * CropCircleTransformation crops the decoded bitmap to a circle, so the result is round
     * whatever the view's own bounds.
     */
    public static void displayCircle(String uri, final ImageView imageView) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(imageView);
    }

    public static void displayCircle(int resId, final ImageView imageView) {

        GlideApp.with(MyApplication.getContext()).load(resId).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
    }

    /**
     * Glide does not run transformations on placeholder or error drawables, so failImage appears
     * uncropped unless it is already round.
     */
    public static void displayCircle(String uri, final ImageView imageView, int failImage) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }


    /**
     * Uses the project's CircleImageTransformation, passing Color.WHITE and DpUtil.dp2px(2) as its
     * colour and width arguments; a new instance is built on every call.
     */
    public static void displayCircleWhiteBorder(String uri, final ImageView imageView) {
        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext(), Color.WHITE, DpUtil.dp2px(2));
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(imageView);
    }


    public static void displayCircleWhiteBorder(String uri, final ImageView imageView, int failImage) {
        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext(), Color.WHITE, DpUtil.dp2px(2));
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(transformation))
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }

    /**
     * Glide calls the listener when the load succeeds or fails; if its callback returns true,
     * Glide does not set the resource or error drawable on the view itself.
     */
    public static void displayCircleWhiteBorder(String uri, final ImageView imageView, int failImage, RequestListener<Drawable> listener) {
        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext(), Color.WHITE, DpUtil.dp2px(2));
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(transformation))
                .placeholder(failImage)
                .error(failImage)
                .listener(listener)
                .into(imageView);
    }

    /**
     * borderWidth goes through DpUtil.dp2px before reaching the transformation, the same path the
     * literal 2 takes in the white-border overloads.
     */
    public static void displayCircleBorder(String uri, final ImageView imageView, int failImage, int borderColor, int borderWidth) {
        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext(), borderColor, DpUtil.dp2px(borderWidth));
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(transformation))
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }

    /**
     * CenterCrop runs first, so the corners are cut on the cropped bitmap that fills the view.
     * RoundedCornersTransformation(radius, 0, ALL) then rounds all four corners with no margin,
     * and radius is measured in bitmap pixels.
     */
    public static void displayRound(String uri, final ImageView imageView, int radius) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .transform(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    /**
     * Resource-id version of the previous method, with the same CenterCrop then rounding order.
     */
    public static void displayRound(int resId, final ImageView imageView, int radius) {
        GlideApp.with(MyApplication.getContext()).load(resId)
                .transform(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }


    /**
     * Takes a float radius and uses the project's GlideRoundedCornersTransform with
     * CornerType.ALL; unlike the int overloads, no CenterCrop precedes it.
     */
    public static void displayRound(String uri, final ImageView imageView, int failImage, float radius) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL)))
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }

    /**
     * The caller's transformation runs before the rounding. For example, passing new CenterCrop()
     * matches the three-argument resource overload, because the two-argument
     * RoundedCornersTransformation defaults to rounding all corners.
     */
    public static void displayRound(int resId, final ImageView imageView, int radius, BitmapTransformation bitmapTransformation) {
        GlideApp.with(MyApplication.getContext()).load(resId)
                .transform(bitmapTransformation, new RoundedCornersTransformation(radius, 0))
                .into(imageView);
    }

    /**
     * BlurTransformation(25, 4) blurs with radius 25 after downsampling by a factor of 4. For
     * example, a 400x400 source is blurred at 100x100, which costs less and looks softer.
     */
    public static void displayBlur(String uri, final ImageView imageView) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4)))
                .into(imageView);
    }


    /**
     * Same blur as above, with failImage as placeholder and error drawable; Glide does not blur
     * that drawable.
     */
    public static void displayBlur(String uri, final ImageView imageView, int failImage) {
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4)))
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }


    /**
     * Rounded-corner blurred load; radius is passed as an int to GlideRoundedCornersTransform.
     */
    public static void displayRadiusBlur(String uri, final ImageView imageView, int failImage, int radius) {
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        transformations.add(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL));
        transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4));
        // MultiTransformation applies the list in insertion order, so the corners are rounded
        // first and the blur then works on the rounded bitmap.
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transformations);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(multi);
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(requestOptions)
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }

    /**
     * Applies a circle crop, then BlurTransformation(25), which blurs at full size with no
     * downsampling. CircleImageTransformation is built here from the context alone, and no
     * thumbnail is requested, unlike most URI loaders in this class.
     */
    public static void displayRoundBlur(String uri, final ImageView imageView, int failImage, int color, int border) {

        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext());
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        transformations.add(transformation);
        transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(25));
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transformations);


        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(multi);
        GlideApp.with(MyApplication.getContext()).load(uri)
                .apply(requestOptions)
                .placeholder(failImage)
                .error(failImage).into(imageView);
    }


    /**
     * Builds the same transformation chain and request options as the four-argument
     * displayRadiusBlur above.
     */
    public static void displayRadiusBlur(String uri, final ImageView imageView, int failImage, int radius, int borderColor,int border) {
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        transformations.add(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL));
        transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4));
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transformations);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(multi);
        GlideApp.with(MyApplication.getContext()).load(uri)
                .thumbnail(0.3f)
                .apply(requestOptions)
                .placeholder(failImage)
                .error(failImage)
                .into(imageView);
    }
    /**
     * Rounds only the bottom two corners (CornerType.BOTTOM), leaving the top edge square, and
     * requests no thumbnail.
     */
    public static void loadOnlyRadiuImg(String url,ImageView view,int failImage,int radiu){
        RoundedCornersTransformation roundedCornersTransformation= new RoundedCornersTransformation(radiu, 0, RoundedCornersTransformation.CornerType.BOTTOM);
        // CenterCrop precedes the rounding inside the MultiTransformation, so the rounded corners
        // line up with the edges of the cropped bitmap.
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);

        GlideApp.with(MyApplication.getContext())
                .load(url)
                .apply(RequestOptions.bitmapTransform(multi))
                .placeholder(failImage)
                .error(failImage).into(view);
    }

    /**
     * Builds the same chain as displayRoundBlur: a context-only CircleImageTransformation, then
     * BlurTransformation(25) at full sampling, applied through a separate RequestOptions.
     */
    public static void loadVisitorVipImg(String uri, final ImageView imageView, int failImage, int borderColor,int border) {

        CircleImageTransformation transformation = new CircleImageTransformation(MyApplication.getContext());
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        transformations.add(transformation);
        transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(25));
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transformations);


        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(multi);
        GlideApp.with(MyApplication.getContext()).load(uri)
                .apply(requestOptions)
                .placeholder(failImage)
                .error(failImage).into(imageView);
    }

}
