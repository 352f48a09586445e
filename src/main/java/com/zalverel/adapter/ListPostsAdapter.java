/*
 * Binds a list of PostListItem entries into RecyclerView rows, using a compact or an extended row
 * layout chosen once from the post-list settings. The constructor reads the display flags and the
 * image cache strategy, then configDual decides whether rows are sized for two columns.
 * onCreateViewHolder inflates the layout and wraps it in a ViewHolder that looks up its child
 * views once. onBindViewHolder works out an image width from the screen width, loads the thumbnail
 * with Glide, and shows or hides the date, comment count, custom field and excerpt for each item.
 * The imageWidth field is shared between the extended rows' layout listener and every bind call.
 */
package com.zalverel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalverel.application.AppResources;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.object.WordpressDate;
import com.zalverel.tools.CropTransformation;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

import zalverel.android.racingbiz.R;

public class ListPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The Config date type value that selects WordpressDate.parse formatting; any other value goes
	 * through Post.setDateString instead.
	 */
	private static final String DATETIME = "datetime";
	/**
	 * Held by reference; binding writes image_url, image_width and image_height back into its
	 * elements.
	 */
	private final List<PostListItem> items;
	private final Context mContext;
	private final RequestManager mGlide;
	private final boolean showDates;
	private final boolean showExcerpt;
	private final boolean originalSize;
	private final boolean cropFromTheTop;
	/**
	 * True when the configured list format is EXTENDED. It picks the extended layout and the sized
	 * image path, and it skips the compact minimum height.
	 */
	private final boolean showExtended;
	private final boolean showCustom;

	/**
	 * Pixel width for extended-row images. Each bind overwrites it from the screen width, and an
	 * extended row's first usable layout pass also sets it, so it holds whichever of these ran
	 * last.
	 */
	private int imageWidth;
	private final DiskCacheStrategy strategy;
	/**
	 * Whether rows are sized as if two sit side by side; set only by configDual.
	 */
	private boolean isDual;

	/**
	 * The fields marked Nullable are missing from some layouts, so the code checks them before
	 * use.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mTitle;
		@Nullable
		TextView excerpt;
		@Nullable
		TextView mCustom1;
		TextView mDate;
		TextView mCommentsText;
		ImageView mImageArt;
		ImageView mCommentsImage;
		ViewGroup mCommentsAndDateLine;
		@Nullable
		private final View mContainer;

		ViewHolder(View v, boolean rtl) {
			super(v);
			mContainer = v.findViewById(R.id.article_list_item_compact_container);
			mImageArt = v.findViewById(R.id.img_art);
			mTitle = v.findViewById(R.id.txt_title_art);
			excerpt = v.findViewById(R.id.txt_excerpt);
			mCustom1 = v.findViewById(R.id.txt_custom1);
			mDate = v.findViewById(R.id.txt_date_art);
			mCommentsText = v.findViewById(R.id.text_comments);
			mCommentsImage = v.findViewById(R.id.image_comments);
			mCommentsAndDateLine = v.findViewById(R.id.comments);
			// Falls back to the commentsLine id when the layout has no comments view, so either id
			// works for the date-and-comments row.
			if (mCommentsAndDateLine == null) {
				mCommentsAndDateLine = v.findViewById(R.id.commentsLine);
			}

			// Applies right-to-left text direction to the whole row, and so to its children.
			if (rtl) {
				v.setTextDirection(View.TEXT_DIRECTION_RTL);
			}
		}
	}

	/**
	 * The is_dual resource wins if it is true; otherwise dual mode needs both landscape and the
	 * extended format. For example, with is_dual false, a landscape screen with EXTENDED gives
	 * true, while compact in landscape stays false. This needs showExtended to be set already,
	 * which is why the constructor calls it last.
	 */
	private void configDual() {
		this.isDual = AppResources.getBoolean(R.bool.is_dual);
		boolean isLandscape = AppResources.getBoolean(R.bool.is_landscape);

		if (!isDual) {
			isDual = isLandscape && showExtended;
		}
	}

	/**
	 * Settings are read only here, so later changes to them do not affect an existing adapter.
	 */
	public ListPostsAdapter(Context context, List<PostListItem> items, RequestManager mGlide) {
		this.items = items;
		this.mContext = context;
		this.mGlide = mGlide;
		this.showDates = PostSettings.instance().isDatesShow();
		this.showCustom = PostSettings.instance().isCustomFieldShow();
		this.showExcerpt = PostSettings.instance().isExcerptShow();
		this.showExtended = PostSettings.instance().getFormat() == ListFormat.EXTENDED;
		this.originalSize = PostSettings.instance().isOriginalImageSize();
		this.cropFromTheTop = AppResources.getBoolean(R.bool.AlignCompactImageTop);
		this.strategy = originalSize ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.ALL;

		configDual();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
		View view;
		if (!showExtended) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.article_list_item_compact, parent, false);
		} else {
			final View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.article_list_item_extended, parent, false);
			view = v;
			// Waits for a layout pass where the row has a nonzero width, then sets imageWidth to
			// the row width minus 20dp. The listener removes itself once that condition holds.
			v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int width = v.getWidth();
					if (width > 0 && parent.getWidth() != imageWidth) {
						imageWidth = v.getWidth() - Utils.dpToPx(mContext, 20);
						v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}

		final boolean rtl = Config.instance().isRtlEnabled();
		return new ViewHolder(view, rtl);
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder baseHolder, final int position) {
		final ViewHolder holder = (ViewHolder) baseHolder;

		// Only drives the pressed state and the ripple hotspot. Returning false lets the event go
		// on to click handling.
		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final float x = event.getX() + v.getLeft();
				final float y = event.getY() + v.getTop();

				// drawableHotspotChanged exists only from API 21 (LOLLIPOP).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					holder.itemView.drawableHotspotChanged(x, y);
				}

				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						holder.itemView.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						holder.itemView.setPressed(false);
						break;
				}

				return false;
			}
		});

		// mContext must be an Activity; otherwise this cast throws ClassCastException.
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px screen at density 3 loses 60 px for the 20dp, giving 1020. Dual mode
		// halves that to 510.
		int screenWidthInPixel = dm.widthPixels - Utils.dpToPx(mContext, 20);
		if (isDual) {
			imageWidth = screenWidthInPixel / 2;
		} else {
			imageWidth = screenWidthInPixel;
		}
		// A position past the end binds the first item instead.
		int pos = position >= items.size() ? 0 : position;
		final PostListItem item = items.get(pos);

		holder.mTitle.setText(item.title);

		// Compact rows only, and the compact layout must contain
		// article_list_item_compact_container. Dual mode uses the full card height plus 15dp;
		// single mode uses the half-height dimension.
		if (!showExtended) {
			if (isDual) {
				holder.mContainer.setMinimumHeight(
						((int) AppResources.getDimension(R.dimen.compact_card_height)) + Utils.dpToPx(mContext, 15));
			} else {
				holder.mContainer.setMinimumHeight((int) AppResources.getDimension(R.dimen.compact_card_height_half));
			}
		}

		if (!TextUtils.isEmpty(item.image_url)) {
			holder.mImageArt.setVisibility(View.VISIBLE);
			Utils.isTablet(mContext);

			// The prefixed URL is stored on the item, so later binds see an absolute URL and skip
			// this step.
			if (item.image_url.startsWith("/")) {
				// make thumb url absolute...
				item.image_url = SettingsUtils.getRootUrl() + item.image_url;
			}

			String imageUrl = item.image_url;
			// Extended rows use the compact crop path until imageWidth is positive.
			if (showExtended && imageWidth > 0) {
				// Zero dimensions are filled with defaults and stored on the item; nonzero values
				// are kept as they are.
				if (item.image_width == 0) {
					item.image_width = imageWidth;
				}
				if (item.image_height == 0) {
					item.image_height = AppResources.getInteger(R.integer.header_img_height);
				}
				// Original-size images load without cropping or resizing the view. The other
				// branch center-crops and fixes the view at imageWidth by
				// imageStandardHeightPhone.
				if (originalSize) {
					mGlide.load(imageUrl)
							.dontAnimate()
							.diskCacheStrategy(strategy)
							.into(holder.mImageArt);
				} else {
					int finalWidth = imageWidth;
					mGlide.load(imageUrl)
							.dontAnimate()
							.diskCacheStrategy(strategy)
							.centerCrop()
							.into(holder.mImageArt);
					LinearLayout.LayoutParams imageParams =
							new LinearLayout.LayoutParams(finalWidth, AppResources.getInteger(R.integer.imageStandardHeightPhone));
					holder.mImageArt.setLayoutParams(imageParams);
				}
			} else {
				// Crops to the card image width by the card height, anchored at the top or the
				// center according to AlignCompactImageTop.
				int cropWidth = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_image_width);
				int cropHeight = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_height);
				CropTransformation.CropType cropType = cropFromTheTop ? CropTransformation.CropType.TOP : CropTransformation.CropType.CENTER;
				mGlide.load(imageUrl)
						.dontAnimate()
						.diskCacheStrategy(strategy)
						.bitmapTransform(new CropTransformation(mContext, cropWidth, cropHeight, cropType))
						.into(holder.mImageArt);
			}
		} else {
			holder.mImageArt.setVisibility(View.GONE);
			// Clears the drawable so a recycled row does not keep the previous item's image.
			holder.mImageArt.setImageDrawable(null);
		}

		if (showDates && item.date != null) {
			holder.mDate.setVisibility(View.VISIBLE);
			if (Config.instance().getDateType().equals(DATETIME)) {
				holder.mDate.setText(WordpressDate.parse(item.date));
			} else {
				holder.mDate.setText(Post.setDateString(item.date));
			}
		} else {
			holder.mDate.setVisibility(View.GONE);
		}

		int commentsCount = item.comments_count;
		// The count shows only when it is positive and the comment count setting is on.
		if (commentsCount > 0 && CommentsSettings.instance().isCountShow()) {
			holder.mCommentsText.setText(Integer.toString(commentsCount));
			holder.mCommentsImage.setVisibility(View.VISIBLE);
			holder.mCommentsText.setVisibility(View.VISIBLE);
		} else { // hide comments
			holder.mCommentsImage.setVisibility(View.GONE);
			holder.mCommentsText.setVisibility(View.GONE);
		}

		// The whole line hides only when dates are off and no count is shown. If dates are on but
		// the item has no date, the line stays visible with just the date hidden.
		if (!showDates && (commentsCount <= 0 || !CommentsSettings.instance().isCountShow())) {
			holder.mCommentsAndDateLine.setVisibility(View.GONE);
		} else {
			holder.mCommentsAndDateLine.setVisibility(View.VISIBLE);
		}

		// The custom field shows only when the setting is on, the text is non-empty and the layout
		// has the view.
		if (item.custom1 != null && showCustom && !TextUtils.isEmpty(item.custom1) && holder.mCustom1 != null) {
			holder.mCustom1.setVisibility(View.VISIBLE);
			holder.mCustom1.setText(item.custom1);
		} else if (holder.mCustom1 != null) {
			holder.mCustom1.setVisibility(View.GONE);
		}

		// A null or empty excerpt hides the view, like a disabled setting does.
		if (showExcerpt && !TextUtils.isEmpty(item.excerpt) && holder.excerpt != null) {
			holder.excerpt.setText(item.excerpt);
			holder.excerpt.setVisibility(View.VISIBLE);
		} else if (holder.excerpt != null) {
			holder.excerpt.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
