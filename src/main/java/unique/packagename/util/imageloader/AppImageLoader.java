package unique.packagename.util.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import app.device.CommonUtils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import app.util.StringHelpers;
import app.account2.SettingsManagerImpl;
import app.image2.ContactMaskTransform;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class AppImageLoader extends ImageLoader {
	public static volatile AppImageLoader instance = null;
	/**
	 * Loaded once from the avatar_default_colors array, on the first getAvatarColor miss.
	 */
	public static String[] avatarColors = null;

	/**
	 * Maps a dimension resource id to its pixel size truncated to int. getFontSize fills it and
	 * nothing clears it.
	 */
	public static HashMap<Integer, Integer> dimensionCache = new HashMap<Integer, Integer>();

	/**
	 * Double-checked locking on the class object. The field is volatile, so a thread that reads it
	 * as non-null also sees a fully constructed loader.
	 */
	public static AppImageLoader getInstance() {
		if (instance == null)
			synchronized (AppImageLoader.class) {
				if (instance == null)
					instance = new AppImageLoader();
			}
		return instance;
	}

	/**
	 * Title-to-colour map created lazily by getAvatarColor, so each title keeps one random colour
	 * until the process ends.
	 */
	public static HashMap<String, Integer> avatarColorCache = null;

	/**
	 * Epoch millis after which displayImage purges cached contact entries; 0 means no purge is
	 * pending.
	 */
	public static long contactsChangedUntil = 0;
	public ContactObserver contactObserver;

	public static class ContactObserver extends ContentObserver {

		public ContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// Each contacts change sets the deadline 30 s past now, so a burst of changes leads to
			// one purge. For example, changes at t=0 and t=20 s leave a deadline of t=50 s.
			if (uri.toString().startsWith("content://com.android.contacts")) {
				contactsChangedUntil = new Date().getTime() + 30000;
			}
		}
	}

	/**
	 * Overriden to convert String to file uri automatically
	 */
	@Override
	public void displayImage(String uri, ImageAware imageAware,
			DisplayImageOptions options, ImageSize targetSize,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		// The purge runs on the first display after the deadline, not at the deadline itself.
		// Resetting the field to 0 stops later displays from purging again until another change is
		// seen.
		if (contactsChangedUntil != 0 && StringHelpers.nowMillis() > contactsChangedUntil) {
			// contacts changed - clear their cache
			CommonUtils.removeKeysWithPrefix("content://com.android.contacts",
					getInstance().getMemoryCache());
			contactsChangedUntil = 0;
		}
		// The path is normalised so the cache key matches the one removeCachedPhoto computes. The
		// caller's targetSize is not passed on; null goes in its place.
		super.displayImage(toFileUri(uri), imageAware, options, null, listener,
				progressListener);
	}

	/**
	 * Overriden to convert String to file uri automatically
	 */
	@Override
	public void loadImage(String uri, ImageSize targetSize,
			DisplayImageOptions options, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		// The caller's progressListener is forwarded; only the path is rewritten.
		super.loadImage(toFileUri(uri), targetSize, options, listener,
				progressListener);
	}

	public final String toFileUri(String uri) {
		if (TextUtils.isEmpty(uri) || uri.contains("://"))
			return uri;
		return StringHelpers.concatTwoStrings("file://", uri);
	}

	// BEGIN AVATAR RELATED

	public static final DisplayImageOptions contactOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_list_contact).considerExifParams(true)
			.build();

	public static final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.cacheInMemory(true)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.build();

	/**
	 * Unlike photoOptions, this decodes exactly to the target size and keeps the result out of the
	 * memory cache, leaving only the disk copy.
	 */
	public static final DisplayImageOptions exactPhotoOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory(false)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.build();

	public static final DisplayImageOptions plainPhotoOptions = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.cacheOnDisc(true)
	.cacheInMemory(false)
	.resetViewBeforeLoading(false)
	.build();

	public static final DisplayImageOptions thumbnailOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.cacheInMemory(true)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.build();

	/**
	 * The displayer rounds corners with a 30 pixel radius when the image is shown; the cached
	 * bitmap itself stays unrounded.
	 */
	public static final DisplayImageOptions roundedAvatarOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.displayer(new RoundedBitmapDisplayer(30))
	.build();

	public static final DisplayImageOptions previewOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.cacheInMemory(true)
	.considerExifParams(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.build();

	/**
	 * buildDisplayOptions falls back to this and to contactAvatarOptions. The same icon covers
	 * empty URIs and failed loads, and nothing is written to disk.
	 */
	public static final DisplayImageOptions groupAvatarOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.showImageForEmptyUri(R.drawable.ic_avatar_groupchat).showImageOnFail(R.drawable.ic_avatar_groupchat)
	.build();

	public static final DisplayImageOptions contactAvatarOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.showImageForEmptyUri(R.drawable.ic_avatar_contact).showImageOnFail(R.drawable.ic_avatar_contact)
	.considerExifParams(true)
	.build();

	public static final DisplayImageOptions listPhotoOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.background_attachments)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.cacheInMemory(true)
	.resetViewBeforeLoading(true)
	.cacheOnDisc(true).build();

	/**
	 * Rounded with radius 90 and shows a transparent stub while loading; nothing is cached in
	 * memory or on disk.
	 */
	public static final DisplayImageOptions transparentOptions = new DisplayImageOptions.Builder()
	.displayer(new RoundedBitmapDisplayer(90))
	.showStubImage(android.R.color.transparent)
	.showImageForEmptyUri(R.drawable.transparent_bg)
	.cacheInMemory(false)
	.cacheOnDisc(false)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	private static final DisplayImageOptions memoryOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.resetViewBeforeLoading(true)
	.build();

	private static final DisplayImageOptions listOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(false)
	.build();

	public static final DisplayImageOptions cachedOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(false)
	.build();

	public static final DisplayImageOptions listContactOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(false)
	.showImageForEmptyUri(R.drawable.ic_list_contact).build();

	private static final DisplayImageOptions itemPhotoOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.cacheInMemory(true)
	.considerExifParams(true)
	.build();

	/**
	 * Bakes a circular crop into the bitmap itself. buildDisplayOptions uses it as a pre-processor
	 * for the bitmap-returning path, where no displayer runs. A null input yields null.
	 */
	public static class RoundedBitmapProcessor implements BitmapProcessor {

		@Override
		public Bitmap process(Bitmap bmp) {
			if (bmp == null)
				return null;
			// ARGB_8888 keeps the area outside the circle transparent, since RGB_565 has no alpha
			// channel. The output has the same size as the input.
			Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
					bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			CircleBitmapDisplayer.CircleDrawable roundedDrawable = new CircleBitmapDisplayer.CircleDrawable(
					bmp, null, 0.0f);
			roundedDrawable.draw(canvas);
			return output;
		}
	}

	/**
	 * Both entry points read the shape from settings on every call. displayAvatar passes 0 as the
	 * text size, which getFontSize turns into the big initials size.
	 */
	public void displayPhoto(String url, ImageView imageView, String title,
			int textSizeResId) {
		displayWithPhotoType(SettingsManagerImpl.getInstance()
				.getTypePhoto(), url, imageView, title, false,
				textSizeResId);
	}

	public void displayAvatar(String url, ImageView imageView, String title,
			boolean isGroup) {
		displayWithPhotoType(SettingsManagerImpl.getInstance()
				.getTypePhoto(), url, imageView, title, isGroup, 0);
	}

	/**
	 * isForAvatar is false here, so the circular shapes use a displayer applied to the view. A
	 * fresh options object and placeholder drawable are built on each call.
	 */
	public void displayWithPhotoType(TypePhoto type, String url,
			ImageView imageView, String title, boolean isGroup, int textSizeResId) {
		displayImage(url, imageView, buildDisplayOptions(type,
				imageView.getContext(), title, isGroup, false, textSizeResId));
	}

	/**
	 * On the first request for a title, picks a random entry from the colour array and caches it.
	 * A title therefore keeps its colour across lists for the process lifetime, but may get a
	 * different one after a restart. A null title is a valid HashMap key and shares one colour.
	 */
	public final int getAvatarColor(Context ctx, String title) {
		if (avatarColorCache == null) {
			avatarColorCache = new HashMap<String, Integer>();
		}
		Integer color = avatarColorCache.get(title);
		if (color == null) {
			if (avatarColors == null)
				avatarColors = ctx.getResources().getStringArray(
						R.array.avatar_default_colors);
			String colorString = avatarColors[new Random()
					.nextInt(avatarColors.length)];
			color = Color.parseColor(colorString);
			avatarColorCache.put(title, color);
		}
		return color;
	}

	/**
	 * The initials shapes render text through TextDrawable: circle and rectangle on the title's
	 * cached colour, and heart as transparent round text. LayerDrawable draws the first layer
	 * underneath, so that text sits over the resource shape. RECTANGLE and CIRCLE take the default
	 * branch and get the static group or contact icon; isGroup matters only there.
	 */
	public final Drawable createPlaceholder(TypePhoto type, Context ctx,
			String title, boolean isGroup, int textSizeResId) {
		Drawable placeholder;
		switch (type) {
		case INITIALS_CIRCLE:
			TextDrawable.Builder circleBuilder = (TextDrawable.Builder) TextDrawable.builder();
			circleBuilder.fontSize(getFontSize(ctx, textSizeResId));
			placeholder = circleBuilder.buildRound(
					getInitials(title), getAvatarColor(ctx, title));
			break;
		case INITIALS_HEART:
			TextDrawable.Builder heartBuilder = (TextDrawable.Builder) TextDrawable.builder();
			heartBuilder.fontSize(getFontSize(ctx, textSizeResId));
			Drawable shape = ctx.getResources().getDrawable(R.drawable.ic_select_picture_contact_default);
			TextDrawable drawableText = heartBuilder.buildRound(
					getInitials(title), ctx.getResources().getColor(R.color.transparent));
			Drawable[] layers = { shape, drawableText };
			placeholder = new LayerDrawable(layers);
			break;
		case INITIALS_RECTANGLE:
			TextDrawable.Builder rectBuilder = (TextDrawable.Builder) TextDrawable.builder();
			rectBuilder.fontSize(getFontSize(ctx, textSizeResId));
			placeholder = rectBuilder.buildRect(
					getInitials(title), getAvatarColor(ctx, title));
			break;
		default:
			int drawable = isGroup ?
					R.drawable.ic_avatar_groupchat : R.drawable.ic_avatar_contact;
					placeholder = ctx.getResources().getDrawable(drawable);
		}
		return placeholder;
	}

	/**
	 * Resource id 0 selects the big initials size. Each dimension is looked up once and truncated
	 * to whole pixels, and later calls for the same id read the cache.
	 */
	public final int getFontSize(Context ctx, int textSizeResId) {
		if (textSizeResId == 0) 
			textSizeResId = R.dimen.initial_font_size_big;
		
		Integer size;
		if (dimensionCache.containsKey(textSizeResId)) {
			size = dimensionCache.get(textSizeResId);
		} else {
			size = (int) ctx.getResources().getDimension(textSizeResId);
			dimensionCache.put(textSizeResId, size);
		}
		return size;
	}

	public final String getInitials(String title) {
		if (TextUtils.isEmpty(title))
			return "";
		String result = title.length() > 0 ? title.substring(0, 1) : "";
		String second = "";
		int spaceIndex = title.indexOf(" ");
		// The second initial comes from the first space only when a character follows it;
		// otherwise the title's second character is appended. For example, "John Smith" gives
		// "JS", "John" gives "Jo", "John " gives "Jo" and "A" gives "A". Case is kept as written.
		if (spaceIndex > -1 && title.length() > spaceIndex + 1) {
			second = title.substring(spaceIndex + 1, spaceIndex + 2);
		} else if (title.length() > 1) {
			result = StringHelpers.newStringBuilder(result).append(title.substring(1, 2))
					.toString();
		}

		return StringHelpers.concatTwoStrings(result, second);
	}

	/**
	 * isForAvatar true builds options for createAvatarBitmap's synchronous load, where any shaping
	 * must happen in a pre-processor because displayers only affect what a view shows. false
	 * builds options for display into an ImageView. The initials placeholders are always built
	 * with isGroup false.
	 */
	public final DisplayImageOptions buildDisplayOptions(TypePhoto type,
			Context ctx, String title, boolean isGroup, boolean isForAvatar, int textSizeResId) {

		Drawable placeholder;
		DisplayImageOptions options;
		switch (type) {
		case CIRCLE:
			placeholder = isGroup ? ctx.getResources().getDrawable(
					R.drawable.ic_list_groupchat) : ctx.getResources()
					.getDrawable(R.drawable.ic_list_contact);
			// The avatar variant sets no empty or failure image. The view variant uses the list
			// icon for both cases.
			options = isForAvatar ? new DisplayImageOptions.Builder()
			.preProcessor(new RoundedBitmapProcessor())
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build() : new DisplayImageOptions.Builder()
			.displayer(new CircleBitmapDisplayer())
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case INITIALS_CIRCLE:
			placeholder = createPlaceholder(TypePhoto.INITIALS_CIRCLE, ctx, title, false, textSizeResId);
			options = isForAvatar ? new DisplayImageOptions.Builder()
			.preProcessor(new RoundedBitmapProcessor())
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build() : new DisplayImageOptions.Builder()
			.displayer(new CircleBitmapDisplayer())
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			break;
		case INITIALS_HEART:
			placeholder = createPlaceholder(TypePhoto.INITIALS_HEART, ctx, title, false, textSizeResId);
			// Both variants use ContactMaskTransform as the pre-processor, so the decoded bitmap
			// is reshaped before it is cached.
			options = isForAvatar ? new DisplayImageOptions.Builder()
			.preProcessor(new ContactMaskTransform(ctx))
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build() : new DisplayImageOptions.Builder()
			.preProcessor(new ContactMaskTransform(ctx))
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case INITIALS_RECTANGLE:
			placeholder = createPlaceholder(TypePhoto.INITIALS_RECTANGLE, ctx, title, false, textSizeResId);
			// Square initials need no reshaping, so isForAvatar is not consulted.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			break;
		default:
			// RECTANGLE lands here. The result depends only on isGroup, because both isForAvatar
			// branches pick the same pair of options.
			options = isForAvatar ? isGroup ? groupAvatarOptions
					: contactAvatarOptions : isGroup ? groupAvatarOptions
							: contactAvatarOptions;
		}

		return options;
	}

	public Bitmap getBitmap(String url, Context ctx, String title) {
		return createAvatarBitmap(url, ctx, title, false, 0);
	}

	public Bitmap getBitmap(String url, Context ctx, String title, boolean isGroup) {
		return createAvatarBitmap(url, ctx, title, isGroup, 0);
	}

	/**
	 * loadImageSync blocks the calling thread until the load finishes or fails.
	 */
	public Bitmap createAvatarBitmap(String url, Context ctx, String title,
			boolean isGroup, int textSizeResId) {
		TypePhoto type = SettingsManagerImpl.getInstance().getTypePhoto();
		DisplayImageOptions options = buildDisplayOptions(type, ctx, title, isGroup, true, textSizeResId);

		Bitmap bmp = loadImageSync(url, null, options);
		if (bmp == null) {
			// The fallback is keyed by title alone, so entries with equal titles share one drawn
			// bitmap, and a null title uses "photo_null".
			bmp = getMemoryCache().get("photo_" + title);
			if (bmp == null) {
				// The launcher's large icon size gives the side of the square bitmap, in pixels.
				int side = ((ActivityManager) ctx
						.getSystemService(Context.ACTIVITY_SERVICE))
						.getLauncherLargeIconSize();
				Drawable drawable = createPlaceholder(type, ctx, title, isGroup, textSizeResId);
				bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				// Bounds must be set before drawing, because a drawable's default bounds are empty
				// and it would draw nothing.
				drawable.setBounds(0, 0, side, side);
				drawable.draw(canvas);
				getMemoryCache().put("photo_" + title, bmp);
			}
		}
		return bmp;
	}

	public void removeCachedPhoto(String path) {
		path = toFileUri(path);
		CommonUtils.removeKeysWithPrefix(path,
				getMemoryCache());
		clearMemoryCache();
		// The disk cache is keyed by the same normalised URI, and the file is deleted only if it
		// exists.
		File file = getDiskCache().get(path);
		if (file != null && file.exists())
			file.delete();
	}

	// END AVATAR RELATED

	public enum TypePhoto {
		/**
		 * RECTANGLE and CIRCLE carry no name resource. RECTANGLE has no case of its own in either
		 * switch and takes the default branch.
		 */
		RECTANGLE(null),
		CIRCLE(null),
		INITIALS_CIRCLE(R.string.avatar_shape_circle),
		INITIALS_RECTANGLE(R.string.avatar_shape_square),
		INITIALS_HEART(R.string.avatar_shape_heart);

		TypePhoto(Integer nameResId) {
		}
	}
}
