/*
 * Shows one gallery page: an image loaded from a URL, with an optional caption. Both come from
 * arguments written by its Builder, and a loading view stays up until the image load finishes
 * either way.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.app.Fragment;
import com.squareup.picasso.Callback;

@Layout(name="imagefrag")
public class ImageFrag extends Fragment {

	@InjectView ImageView image;
	@InjectView TextView title;
	@InjectView View loading;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		Builder args = new Builder(getArguments());
		// A null or empty title hides the caption view so that it takes no space.
		title.setVisibility(StringUtils.isEmpty(args.getTitle()) ? View.GONE : View.VISIBLE);
		title.setText(args.getTitle());
		CmsApp.imageLoader(getActivity())
			.load(args.getUrl())
			.error(R.drawable.article_type_gallery_icon)
			.into(image, new Callback() {
				@Override public void onSuccess() { loading.setVisibility(View.GONE); }
				@Override public void onError() { loading.setVisibility(View.GONE); }
			});
	}

	public static class Builder extends Fragment.Builder<ImageFrag> {

		public Builder() {
			super();
		}
		
		public Builder(Bundle args) {
			super(args);
		}

		private static final String KEY_URL = "url";
		public Builder setImageUrl(String url){ bundle.putString(KEY_URL, url); return this; }
		public String getUrl(){ return bundle.getString(KEY_URL); }

		private static final String KEY_TITLE = "title";
		public Builder setTitle(String title) { bundle.putString(KEY_TITLE, title); return this; }
		public String getTitle(){ return bundle.getString(KEY_TITLE); }
	}
}
