/*
 * Shares content through a one-key share panel, taking the title, text and link from values stored
 * under the Share_* preference keys. One showShare overload attaches a fixed remote image and the
 * other a local image path. The Instagram flow loads the stored image URL into the given
 * ImageView. It then writes the decoded bitmap to a PNG file and passes that file's path to the
 * path-based overload with the Instagram platform, so the file exists before sharing starts.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlatro.hochat.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
	private String type = "image/*";

	private void createInstagramIntent(String type, String mediaPath, Activity activity) {
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		// Set the MIME type
		share.setType(type);
		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);

		// Show the share chooser.
		activity.startActivity(Intent.createChooser(share, "Share to"));
	}

	public static void showShare(String platform, Context context) {
		String content = (String) SPUtils.get(Constant.Share_Content, "");
		String imageUrl = (String) SPUtils.get(Constant.Share_Img, "");
		String title = (String) SPUtils.get(Constant.Share_Title, "");
		String url = (String) SPUtils.get(Constant.Share_Url, "");

		final OnekeyShare oks = new OnekeyShare();
		// Only a non-null platform is set on the share object; with null the platform stays unset.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		// Here the image is a fixed remote address, unlike the second overload, which takes a
		// local file path.
		oks.setImageUrl("https://img.example/share/share.png");

		oks.setUrl(url);

		oks.setComment(content);

		oks.setSite("uking");
		oks.setSiteUrl(url);

		oks.show(context);
	}

	// Loads the share image, saves it locally and shares it to Instagram
	public void InstagramShareImage(Activity activity, ImageView shareImage) {
		String imageUrl = (String) SPUtils.get(Constant.Share_Img, "");
		Glide.with(MyApplication.getContext()).asBitmap()
				.load(imageUrl)
				.addListener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						Log.e("Share", "Failed to get sharing information");
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						Log.e("Share", "onResourceReady");
						try {
							// Every share writes to the same shareimg.png file, so only the latest
							// image is kept on disk.
							File file = saveFile(resource, "shareimg");
							showShare(Instagram.NAME, activity, file.getPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Returning false lets Glide still deliver the bitmap into shareImage
						// after the share has started.
						return false;
					}
				}).into(shareImage);
	}

	/**
	 * The file path is SDPATH joined directly with fileName and ".png", so SDPATH needs a trailing
	 * separator for the file to land inside that directory. mkdir creates only the last missing
	 * level, and PNG is lossless, so the quality value 80 has no effect.
	 */
	public File saveFile(Bitmap bm, String fileName) throws IOException {
		String path = FileUtils.SDPATH;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName + ".png");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return myCaptureFile;
	}


	/**
	 * Uses the same stored values and setup as the first overload, but takes the image from the
	 * local file path img, such as the one saveFile returns.
	 */
	public static void showShare(String platform, Context context, String img) {
		String content = (String) SPUtils.get(Constant.Share_Content, "");
		String imageUrl = (String) SPUtils.get(Constant.Share_Img, "");
		String title = (String) SPUtils.get(Constant.Share_Title, "");
		String url = (String) SPUtils.get(Constant.Share_Url, "");

		final OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		oks.setTitleUrl(url);

		oks.setText(content);
		oks.setImagePath(img);

		oks.setUrl(url);

		oks.setComment(content);

		oks.setSite("uking");
		oks.setSiteUrl(url);

		oks.show(context);
	}

}
